/*
 * Plays soundboard sounds as an AudioService on the system stream. onStartCommand maps this
 * service's action strings to the inherited playback calls. A play request made while a sound is
 * already playing first seeks to zero, so the sound restarts. Once the player is prepared, the
 * state becomes Playing and the caption and notification are refreshed. The lifecycle, URL and
 * playlist hooks do nothing here.
 */
package com.mivorio.dev27966.app213222;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService 
{

    @Override
    public final String getPlayAction() {
    	return "com.mivorio.dev27966.app213222.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
    	return "com.mivorio.dev27966.app213222.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
    	return "com.mivorio.dev27966.app213222.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
    	return "com.mivorio.dev27966.app213222.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
    	return "com.mivorio.dev27966.app213222.soundboard.action.REWIND";
	}

    @Override
    public IBinder onBind(Intent intent) {
    	return new ServiceBinder(this);
    } // onBind

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent or an unmatched action does nothing. The URL action has no getter among
    	// the five above and is matched only here.
    	if (intent != null) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev27966.app213222.soundboard.action.PLAY".equals(action)) {
    			handlePlayRequest(intent);
    		} else if ("com.mivorio.dev27966.app213222.soundboard.action.PAUSE".equals(action)) {
    			pause(true);
    		} else if ("com.mivorio.dev27966.app213222.soundboard.action.SKIP".equals(action)) {
    			skip();
    		} else if ("com.mivorio.dev27966.app213222.soundboard.action.STOP".equals(action)) {
    			stopPlayback();
    		} else if ("com.mivorio.dev27966.app213222.soundboard.action.REWIND".equals(action)) {
    			rewind();
    		} else if ("com.mivorio.dev27966.app213222.soundboard.action.URL".equals(action)) {
    			playUrl(intent);
    		}
    	}
		// START_NOT_STICKY means the system does not restart the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
    } // onStartCommand

    @Override
	final int getAudioChannel() {
		return AudioManager.STREAM_SYSTEM;
	} // getAudioChannel

    @Override
	final int getFocusDurationHint() {
		return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
	} // getFocusDurationHint

	@Override
	final void requestAudioFocus() {
		// Focus is asked for only when it is not already held and a helper exists. focusState
		// changes only if the request is granted, so after a refusal a later call asks again.
		if ((focusState != FocusState.Focused)
		&& (audioFocusHelper != null)
		&& audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
			focusState = FocusState.Focused;
		}
	} // requestAudioFocus

	@Override
	final void handlePlayRequest(Intent intent) {
		// Restart the current sound from the beginning when it is already playing
		if ((playbackState == PlaybackState.Playing)
		&& (player != null)
		&& player.isCommandAllowed(MediaCommand.SEEK_TO)) {
			player.seekTo(0);
		}
		// The inherited play handling runs in every case, after any seek.
		super.handlePlayRequest(intent);
	} // handlePlayRequest

	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		// A title of "Bell" gives the caption "Bell (playing)".
		String caption = getTitle() + " (playing)";
		updateCaption(caption);
		updateNotification();
	} // onPrepared

	/**
	 * Because this hook and the ones below are final and empty, the base class's callbacks add no
	 * behaviour for the soundboard.
	 */
	@Override
	protected final void onPlayerCreated() {
		
	}

	@Override
	protected final void onPlayerReleased() {
		
	}

	@Override
	protected final void onPlaybackStopped() {
		
	}

	@Override
	protected final void onPlaybackPaused() {
		
	}

	@Override
	protected final void handleUrl(String url) {
	}

	@Override
	protected final void handlePlaylist(String jsonString, long currentIndex) {
	}

}
