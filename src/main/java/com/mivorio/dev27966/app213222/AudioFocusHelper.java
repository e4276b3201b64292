/*
 * Registers itself as the focus-change listener for both request and abandon, so the same object
 * links the two calls. The callback writes AudioService.focusState directly and calls
 * pause(false), while the service's requestAudioFocus and giveUpAudioFocus set focusState from the
 * boolean results returned here.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the audio focus for an AudioService, on the service's audio channel. A
 * loss of focus pauses the service while it plays.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;

	public AudioFocusHelper(AudioService pService) {
		this.service = pService;
		this.audioManager = (AudioManager) pService.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * True when the focus is granted for the given duration hint (AudioManager.AUDIOFOCUS_GAIN...).
	 */
	public final boolean requestFocus(int durationHint) {
		// The channel is read from the service on every request, so an override of getAudioChannel
		// applies to focus as well as to playback.
		return this.audioManager.requestAudioFocus(this, this.service.getAudioChannel(), durationHint)
			== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public final boolean abandonFocus() {
		return this.audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Regaining focus only records the state; playback does not resume on its own.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			this.service.focusState = FocusState.Focused;
		} else {
			// Every kind of loss pauses playback; the focus is already gone, so it is not abandoned.
			this.service.focusState = FocusState.NoFocus;
			if (this.service.isPlaying()) {
				this.service.pause(false);
			}
		}
	}
}
