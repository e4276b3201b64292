/*
 * Reason given when the playlist steps to the next track.
 */
package com.mivorio.dev27966.app213222;

/**
 * Why the playlist moves to the next track: a user's request, or the end of the current track.
 */
public enum TrackAdvance {
	MANUAL,
	AUTOMATIC;
}
