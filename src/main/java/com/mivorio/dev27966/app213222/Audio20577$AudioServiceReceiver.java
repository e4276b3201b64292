/*
 * Updates the Audio20577 activity's player controls from audio service broadcasts: title,
 * play/pause buttons, seek bar, time labels and the blinking timer. Every broadcast is ignored
 * unless the activity's playlist is the one the service is playing. The action string picks the
 * branch. A state change resets or refreshes the controls and then redraws the list, a position
 * change moves the seek bar, and text or error broadcasts set the title line. The receiver writes
 * the activity's package-visible fields directly, and any of those views may still be null.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A class that will process any interesting broadcast messages from the selected
 * AudioService.
 */
public class Audio20577$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio20577 activity;
	
	/**
	 * Construct the BroadcastReceiver.
	 * @param activity The Audio activity associated with the receiver.
	 */
	public Audio20577$AudioServiceReceiver(Audio20577 activity) {
		
		this.activity = activity;
		
	}
	
    /**
     * Receive a broadcast message from the AudioService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
	    // Without this check, broadcasts about another playlist would overwrite the controls of a
	    // list the user is not playing.
	    if (!activity.isPlayingCurrentPlaylist()) {
        	// Not playing the current playlist, do nothing.
	    	return;
        }
        if ("com.mivorio.dev27966.app213222.broadcast.STATE_CHANGED".equals(action)) {
        	String aPlaybackState = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.STATE");
        	// The extra must hold the exact name of a PlaybackState constant; Enum.valueOf throws
        	// for any other string, including null.
        	PlaybackState playbackState = PlaybackState.valueOf(aPlaybackState);
        	switch (playbackState) {
            	// A new track is starting, so the title comes from the service, the pause button
            	// shows, blinking stops with the time left visible, and the position resets to
            	// 0:00.
            	case Preparing:
        	    	if (activity.audioService != null) {
                    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
        	    	}
	        		activity.updatePlayPauseButtons(true);
                	if (activity.blinkTimer != null && activity.currentTimeView != null) {
                		activity.blinkTimer.stop();
                		activity.currentTimeView.setVisibility(View.VISIBLE);
        	    	}
                	if (activity.seekBar != null) {
                		activity.seekBar.setProgress(0);
                	}
                	activity.setCurrentTime("0:00");
                	break;
            	case Playing:
                	// updateProgress re-reads duration and position and, while playing, schedules
                	// its own one-second refresh.
                	activity.updateProgress();
            		activity.updatePlayPauseButtons(true);
                	if (activity.blinkTimer != null && activity.currentTimeView != null) {
	                	activity.blinkTimer.stop();
	                	activity.currentTimeView.setVisibility(View.VISIBLE);
            		}
            		break;
            	case Paused:
            		// Paused brings back the play button, and the timer makes the current time
            		// blink.
            		activity.updatePlayPauseButtons(false);
            		if (activity.blinkTimer != null) {
	                	activity.blinkTimer.start();
            		}
            		break;
            	case Stopped:
                	// seekBar may be null here, so it is looked up again before it is reset.
                	if (activity.seekBar == null) {
                		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	            	}
            		if (activity.seekBar != null) {
                		activity.seekBar.setProgress(0);
                	}
                	activity.setCurrentTime("0:00");
	        		activity.updatePlayPauseButtons(false);
                	if (activity.blinkTimer != null && activity.currentTimeView != null) {
                		activity.blinkTimer.stop();
                		activity.currentTimeView.setVisibility(View.VISIBLE);
                	}
                	// When stopping, the title is cleared unless it is missing or already shows
                	// the no-track text, which is left in place.
                	if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                		// Keep it
                	}
                	else {
	                	activity.setTrackTitle("");
                	}
            		break;
            	default:
            		break;
        	}
        	// Rows are redrawn after every state broadcast, whichever case ran.
        	BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
            if (ba != null) {
            	ba.notifyDataSetChanged();
            }
	    }
        else if ("com.mivorio.dev27966.app213222.broadcast.POSITION_CHANGED".equals(action)) {
        	if (activity.seekBar != null) {
                // A missing extra gives 0. The value uses the same units as the bar's max, which
                // updateProgress sets from the service duration.
                int position = intent.getIntExtra("com.mivorio.dev27966.app213222.extra.SEEK_POSITION", 0);
            	activity.seekBar.setProgress(position);
            	activity.setCurrentTime(TimeFormatter.format(position));
        	}
    	}
        else if ("com.mivorio.dev27966.app213222.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	String text = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.NOW_PLAYING_TEXT");
        	// Empty or missing text shows the no-track string. Non-empty text is replaced by ""
        	// when the service is already stopped, unless the current title is null or the
        	// no-track string.
        	if (text == null || text.length() == 0) {
        		text = activity.getString(R.string.no_track);
        	}
        	else if (activity.audioService != null) {
        		PlaybackState pbs = activity.audioService.getState();
        		if (pbs == PlaybackState.Stopped) {
                	if (activity.statusText == null ||
                		activity.statusText.equals(activity.getString(R.string.no_track))) {
                		// Keep it
                	}
                	else {
    	                text = "";
                	}
        		}
        	}
            activity.setTrackTitle(text);
        }
        else if ("com.mivorio.dev27966.app213222.broadcast.TRACK_CHANGED".equals(action)) {
        	// Nothing to do for a track change.
        }
        else if ("com.mivorio.dev27966.app213222.broadcast.ERROR".equals(action)) {
        	String text = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE");
        	// Only a non-null error message replaces the title.
        	if (text != null) {
        		activity.setTrackTitle(text);
        	}
        }

	}
}
