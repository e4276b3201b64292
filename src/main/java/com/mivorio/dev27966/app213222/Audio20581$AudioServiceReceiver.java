/*
 * Turns audio service broadcasts into updates of the activity's player controls, reading and
 * writing the activity's fields directly through the reference given at construction. State
 * changes set the play/pause buttons, reset or keep the seek bar and time label, start or stop
 * positionTimer, and then refresh the list adapter. Position broadcasts move the seek bar and time
 * label, while text and error broadcasts set the track title. Every view and the service are
 * null-checked before use, because any of them may be unset when a broadcast arrives.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from audio service broadcasts. The activity registers it in onStart
 * and unregisters it in onStop.
 */
public class Audio20581$AudioServiceReceiver extends BroadcastReceiver {		
	final Audio20581 activity;
	
	public Audio20581$AudioServiceReceiver(Audio20581 a) {
		activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent i) {			
		final Audio20581 a = activity;
		
		String action = i.getAction();

		// Broadcasts are ignored unless the service is playing this activity's playlist, so
		// playback from another list leaves these controls alone.
		if (a.isPlayingPlaylist()) {			
			if ("com.mivorio.dev27966.app213222.broadcast.STATE_CHANGED"
					.equals(action)) {
				String st = i.getStringExtra("com.mivorio.dev27966.app213222.extra.STATE");
				// The state extra must be a PlaybackState constant name, since valueOf throws for
				// anything else.
				PlaybackState state = PlaybackState.valueOf(st);

				switch (state) {
				// A new track is being prepared, so the title comes from the service and the seek
				// bar and time label start from zero before any position broadcast arrives.
				case Preparing:
					if (a.audioService != null) {
						a.setTrackTitle(a.audioService.getNowPlayingText());
					}						
					a.updatePlayPauseButtons(true);						
					// Preparing, Playing and Stopped all stop positionTimer, which only Paused
					// starts, and force the time label visible; both fields must be set for this
					// step to run.
					if (a.positionTimer != null && a.timeCurrent != null) {
						a.positionTimer
						.stop();
						a.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (a.seekBar != null) {
						a.seekBar.setProgress(0);
					}
					Audio20581.setCurrentTime(a, "0:00");
					break;
				case Playing:					
					a.updateSeekBar();
					a.updatePlayPauseButtons(true);						
					if (a.positionTimer != null && a.timeCurrent != null) {
						a.positionTimer
						.stop();
						a.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					a.updatePlayPauseButtons(false);
					if (a.positionTimer != null) {
						a.positionTimer
						.start();
					}
					break;
				case Stopped:
					// Only Stopped looks the seek bar up itself when the field is still null, so
					// the reset to zero is not skipped just because the field was never assigned.
					if (a.seekBar == null) {
						a.seekBar = (SeekBar)a.findViewById(R.id.seekbar);
					}
					if (a.seekBar != null) {
						a.seekBar.setProgress(0);
					}
					Audio20581.setCurrentTime(a, "0:00");
					
					a.updatePlayPauseButtons(false);
					
					if (a.positionTimer != null && a.timeCurrent != null) {
						a.positionTimer
						.stop();
						a.timeCurrent.setVisibility(View.VISIBLE);
					}
					
					// On stop the title is blanked, unless it already shows the no-track text.
					if (a.statusText != null &&
							!a.statusText.equals(a.getString(R.string.no_track))) {
						a.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// List rows are redrawn on every state change, including states the switch does
				// not handle.
				BaseAdapter adapter = (BaseAdapter) a
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev27966.app213222.broadcast.POSITION_CHANGED"
					.equals(action)) {						
				// Without a seek bar the position is dropped entirely, so the time label is not
				// updated either.
				if (a.seekBar != null) {		
					// A missing extra counts as position 0, and the same value feeds both the seek
					// bar progress and the formatted label, so the two stay in step.
					int time = i.getIntExtra("com.mivorio.dev27966.app213222.extra.SEEK_POSITION",
							0);

					a.seekBar.setProgress(time);
					Audio20581.setCurrentTime(a, TimeFormatter.format(time));
				}
			} else if ("com.mivorio.dev27966.app213222.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = i.getStringExtra("com.mivorio.dev27966.app213222.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no-track string, which the Stopped handling never
				// blanks.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = a.getString(R.string.no_track);
				} else {
					// Non-empty text that arrives while stopped is also blanked, unless the title
					// currently shows no-track.
					if (a.audioService != null && a.audioService.getState() == 
							PlaybackState.Stopped) {
						String oldValue = a.statusText;
						
						if (oldValue != null && !oldValue.equals(a.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				
				a.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev27966.app213222.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev27966.app213222.broadcast.ERROR"
					.equals(action)) {
				String errorMessage = i.getStringExtra("com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					a.setTrackTitle(errorMessage);						
				}
			}				
		}
	}		
}
