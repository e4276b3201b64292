/*
 * The states a wrapper tracks: the platform player's lifecycle plus RELEASING.
 */
package com.mivorio.dev27966.app213222;

public enum PlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED;

}
