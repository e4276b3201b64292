/*
 * Turns a stream info result into the track info dialog for an item. It replaces the loading
 * dialog with a title plus the current song, and a status block giving online state, listener
 * counts and bitrate. A null or empty result shows the title alone with no status block. Artist,
 * album and year are always blanked.
 */
package com.mivorio.dev27966.app213222;

final class StreamInfoCallback implements StreamInfoListener
{

    final Audio20577 activity;
    final AudioItem item;
    
    StreamInfoCallback(Audio20577 iActivity, AudioItem iItem)
    {
        activity = iActivity;
        item = iItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        //Hide loading display
        activity.removeDialog(Audio20577.GETTING_TRACK_INFO_DIALOG);
        
        //Dismiss any previous track info display
        activity.dismissTrackInfo();
        
        //Display info dialog
        if (info != null && info != StreamInfo.empty())
        {
            // The platform separator joins all lines, so the text follows the device's line
            // ending.
            String lineSeparator = System.getProperty("line.separator");
            //Update track info
            if (info.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            
            // Any nonzero status counts as online; for example, current 12 and unique 10 give
            // "Current Listeners: 12 (10 unique)".
            activity.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") + 
                            lineSeparator + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" +
                            lineSeparator + "Peak Listeners: " + info.getPeakListeners() + 
                            lineSeparator + "Max Listeners: " + info.getMaxListeners() +
                            lineSeparator + "Bitrate: " + info.getBitrate();
        }
        else
        {
            // The fallback for a null result or the empty one matched by identity.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        
        //Update TextViews if necessary
        activity.updateTrackInfoViews();
        
        activity.showingTrackInfo = true;
        // The task reference is cleared only after all fields are set.
        activity.clearTrackInfoTask();
        
        activity.showDialog(Audio20577.TRACK_INFO_DIALOG);
    }
}
