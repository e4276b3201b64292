/*
 * Builds the title from the item title alone when no stream info came back. Otherwise it appends
 * the song title, when there is one, and a multi-line status block. Artist, album and year are
 * always blanked.
 */
package com.mivorio.dev27966.app213222;

/**
 * Fills the info fields from stream info, then removes the wait dialog and shows the info dialog.
 */
final class InfoResultListener implements StreamInfoListener
{
    final Audio20576 audio;
    final AudioItem item;

    InfoResultListener(Audio20576 p_audio, AudioItem p_item)
    {
        audio = p_audio;
        item = p_item;
    }

    @Override
    public final void onStreamInfo(StreamInfo p_info)
    {
        audio.removeDialog(Audio20576.GETTING_TRACK_INFO_DIALOG);
        Audio20576.dismissTrackInfo(audio);
        // The comparison with StreamInfo.empty() is by reference, so only that exact instance
        // counts as empty, the same as null.
        if (p_info == null || p_info == StreamInfo.empty())
        {
            audio.infoTitle = item.getTitle();
            audio.infoStatus = "";
        }
        else
        {
            String separator = System.getProperty("line.separator");
            if (p_info.getSongTitle().length() > 0)
            {
                // For example, item "Radio" with song "Tune" gives "Radio", two line separators,
                // then "Tune", which puts a blank line between them.
                audio.infoTitle = item.getTitle() + separator + separator + p_info.getSongTitle();
            }
            else
            {
                audio.infoTitle = item.getTitle();
            }

            // Any nonzero status means online. For example, status 1, 10 current listeners and 8
            // unique give "Status: online", then "Current Listeners: 10 (8 unique)", each with
            // peak, max and bitrate on its own line.
            audio.infoStatus = (p_info.getStatus() != 0 ? "Status: online" : "Status: offline") + separator + "Current Listeners: " + p_info.getCurrentListeners() + " (" + p_info.getUniqueListeners() + " unique)" + separator + "Peak Listeners: " + p_info.getPeakListeners() + separator + "Max Listeners: " + p_info.getMaxListeners() + separator + "Bitrate: " + p_info.getBitrate();
        }

        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoDescription = item.getDescription();
        Audio20576.refreshInfoText(audio);
        audio.infoDialogShown = true;
        // The info source is released after the text is refreshed and before the dialog is shown.
        Audio20576.releaseInfoSource(audio);
        audio.showDialog(Audio20576.TRACK_INFO_DIALOG);
    }
}
