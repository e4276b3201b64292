/*
 * The three repeat choices are saved by name in playlist files, so renaming a constant breaks
 * loading of files saved before.
 */
package com.mivorio.dev27966.app213222;

/**
 * What follows the end of a track: nothing after the last one, the same track, or the whole list again.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS;
}
