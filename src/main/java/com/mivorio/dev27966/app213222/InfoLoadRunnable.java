/*
 * Shows the track info dialog using only the item's title and description. It first removes the
 * wait dialog, clears earlier info and releases the info source, and it blanks artist, album, year
 * and status.
 */
package com.mivorio.dev27966.app213222;

final class InfoLoadRunnable implements Runnable
{
    final Audio20576 audio;
    final AudioItem item;

    InfoLoadRunnable(Audio20576 p_audio, AudioItem p_item)
    {
        audio = p_audio;
        item = p_item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio20576.GETTING_TRACK_INFO_DIALOG);
        Audio20576.dismissTrackInfo(audio);
        Audio20576.releaseInfoSource(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoStatus = "";
        audio.infoDescription = item.getDescription();
        // Every field is set before the refresh and showDialog, so the dialog shows the new
        // values.
        Audio20576.refreshInfoText(audio);
        audio.infoDialogShown = true;
        audio.showDialog(Audio20576.TRACK_INFO_DIALOG);
    }
}
