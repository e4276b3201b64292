/*
 * Shows extracted metadata for one item in the track info dialog. It removes the wait dialog,
 * clears earlier info, takes the title and description from the item and artist, album and year
 * from the result, blanks the status, then releases the info source and shows the dialog.
 */
package com.mivorio.dev27966.app213222;

final class MetadataResultListener implements MetadataListener
{
    final Audio20576 audio;
    final AudioItem item;

    MetadataResultListener(Audio20576 p_audio, AudioItem p_item)
    {
        audio = p_audio;
        item = p_item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo p_info)
    {
        audio.removeDialog(Audio20576.GETTING_TRACK_INFO_DIALOG);
        Audio20576.dismissTrackInfo(audio);
        audio.infoTitle = item.getTitle();
        if (p_info != null)
        {
            audio.infoArtist = p_info.getArtist();
            audio.infoAlbum = p_info.getAlbum();
            audio.infoYear = p_info.getYear();
        }
        else
        {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }

        audio.infoStatus = "";
        audio.infoDescription = item.getDescription();
        // Every field is set before the refresh, so the dialog text matches this result.
        Audio20576.refreshInfoText(audio);
        audio.infoDialogShown = true;
        Audio20576.releaseInfoSource(audio);
        audio.showDialog(Audio20576.TRACK_INFO_DIALOG);
    }
}
