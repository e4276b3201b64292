package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class that will process any interesting broadcast messages from the
 * playlist manager service.
 */
public class Audio20577$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio20577 activity;
	
	/**
	 * Construct the BroadcastReceiver.
	 * @param activity The Audio activity associated with the receiver.
	 */
	public Audio20577$PlaylistManagerReceiver(Audio20577 activity) {
		
		this.activity = activity;
		
	}
	
    /**
     * Receive a broadcast message from the playlist manager service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Check if our service is currently playing the old ad-hoc playlist.
    		boolean playingAdHoc =
    			activity.audioService != null &&
    			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
    		// Get current repeat/shuffle modes, as they may have been modified by the user.
    		RepeatMode repeat = activity.getRepeatMode();
    		PlayOrder shuffle = activity.getPlaylistMode();
		    // playingAdHoc is computed against the old activity.playlist before it is replaced
		    // here; reversing the order would compare the service list with the new one.
		    Playlist aPlaylist = intent.getParcelableExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST");
		    if (aPlaylist != null) {
		    	// Repeat and shuffle from preferences override whatever the loaded list carried.
		    	activity.playlist = aPlaylist;
		        // Make sure that activity-specific modes are used.
		    	activity.playlist.setRepeatMode(repeat);
		    	activity.playlist.setPlayOrder(shuffle);
		        // Sync up the service playlist, if any.
		    	activity.syncServicePlaylist(activity.playlist);
            	// Update our list views.
    		    activity.populateList(activity.getListView());
			    activity.updateShuffleIndicator(shuffle);
			    activity.updateRepeatIndicator(repeat);
		    	// The loaded list is written back to disk at once.
		    	activity.savePlaylist();
		    	if (playingAdHoc) {
		    		activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.notifyPlaylistChanged();
		    	}
		        activity.updateProgress();
		        // A paused service starts the blink timer after the refresh.
		        if (activity.audioService != null
		        		&& activity.audioService.getState() == PlaybackState.Paused) {
		        	if (activity.blinkTimer != null) {
		        		activity.blinkTimer.start();
		        	}
		        }
		    }
        }
        else if ("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Expand the playlist in the background.
        	activity.expandPlaylist();
        }
        else if ("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Check if our service is currently playing the old ad-hoc playlist.
    		boolean playingAdHoc =
				activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
    		// Get current repeat/shuffle modes, as they may have been modified by the user.
    		RepeatMode repeat = activity.getRepeatMode();
    		PlayOrder shuffle = activity.getPlaylistMode();
		    Playlist aPlaylist = intent.getParcelableExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST");
		    if (aPlaylist != null) {
		    	// Same steps as PLAYLIST_LOADED, without the save: expandPlaylist already asks the
		    	// manager to save after expanding.
		    	activity.playlist = aPlaylist;
		        // Make sure that activity-specific modes are used.
	    		activity.playlist.setRepeatMode(repeat);
	    		activity.playlist.setPlayOrder(shuffle);
		        // Sync up the service playlist, if any.
		    	activity.syncServicePlaylist(activity.playlist);
            	// Update our list views.
    		    activity.populateList(activity.getListView());
			    activity.updateShuffleIndicator(shuffle);
			    activity.updateRepeatIndicator(repeat);
		    	if (playingAdHoc) {
		    		activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.notifyPlaylistChanged();
		    	}
		    }
            // The spinner is hidden even when the broadcast carries no playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statText = intent.getStringExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS");
        	if (statText != null) {
        		// The status extra must be a PlaylistStatus name. Only ERROR_EXPANDING hides the
        		// spinner; other statuses are ignored.
        		PlaylistStatus status = PlaylistStatus.valueOf(statText);
        		switch (status) {
            		case ERROR_EXPANDING:
    	            	activity.hideRefreshProgress();
            			break;
            		default:
            			break;
        		}
        	}
        }
        
    }
}
