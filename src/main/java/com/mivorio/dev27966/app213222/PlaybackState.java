/*
 * Broadcast by name, so renaming a constant changes what receivers must parse.
 */
package com.mivorio.dev27966.app213222;

/**
 * Player state as the audio service broadcasts it (by name).
 */
public enum PlaybackState {
	Preparing,
	Playing,
	Paused,
	Stopped;
}
