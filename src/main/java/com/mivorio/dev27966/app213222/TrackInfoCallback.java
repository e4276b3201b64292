/*
 * Shows the track info dialog after metadata loads. It removes the loading dialog, closes any
 * previous info and fills the title and description from the item and artist, album and year from
 * the metadata. A null result leaves those three empty. The stream status text is always cleared.
 */
package com.mivorio.dev27966.app213222;

final class TrackInfoCallback implements MetadataListener
{
    final Audio20577 activity;
    final AudioItem item;

    TrackInfoCallback(Audio20577 iActivity, AudioItem iItem)
    {
        activity = iActivity;
        item = iItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        //Hide loading display
        activity.removeDialog(Audio20577.GETTING_TRACK_INFO_DIALOG);
        
        //Dismiss any previous track info display
        activity.dismissTrackInfo();

        //Display info dialog
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with blank metadata.
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Cleared so stream status from an earlier item does not appear here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        //Update TextViews if necessary
        activity.updateTrackInfoViews();

        activity.showingTrackInfo = true;
        // The task is cleared only after the flag is set.
        activity.clearTrackInfoTask();
        
        activity.showDialog(Audio20577.TRACK_INFO_DIALOG);
    }

}
