/*
 * Lists the states one cache item can be in; receivers rebuild it by name, so renaming a constant
 * changes the broadcast.
 */
package com.mivorio.dev27966.app213222;

/**
 * State of one item in the audio cache listing. It travels in STATUS_CHANGE broadcasts as its
 * name.
 */
public enum CacheState {
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	READY,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
