/*
 * Shows the track info dialog for an item using only its title and description. It removes the
 * loading dialog, closes any earlier info and clears the task before filling fields, then sets the
 * showing flag and shows the dialog.
 */
package com.mivorio.dev27966.app213222;

final class ShowTrackInfoRunnable implements Runnable
{
    final Audio20577 activity;
    final AudioItem item;
    
    ShowTrackInfoRunnable(Audio20577 iActivity, AudioItem iItem)
    {
        activity = iActivity;
        item = iItem;
    }

    @Override
    public final void run()
    {
        //Hide loading display
        activity.removeDialog(Audio20577.GETTING_TRACK_INFO_DIALOG);
        
        //Dismiss any previous track info display
        activity.dismissTrackInfo();
        activity.clearTrackInfoTask();
        
        //Display info dialog
        activity.trackInfoTitle = item.getTitle();
        // The other fields are blanked so nothing carries over from a previous item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        
        //Update TextViews if necessary
        activity.updateTrackInfoViews();

        // Set before showing; the dialog cancel and click listeners reset it.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio20577.TRACK_INFO_DIALOG);
    }

}
