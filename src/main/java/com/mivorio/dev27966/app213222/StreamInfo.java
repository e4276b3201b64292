/*
 * Unchanging snapshot of a SHOUTcast status line, built by StreamInfoTask.parse. empty() always
 * returns the same EMPTY object, so callers can test for "no status" with ==.
 */
package com.mivorio.dev27966.app213222;

/**
 * The status line of a SHOUTcast server (its /7.html page): current listeners, stream status,
 * peak listeners, max listeners, unique listeners, bitrate and song title. empty() is one shared
 * instance that the callbacks compare against.
 */
public final class StreamInfo {
	/**
	 * Holds zero counts and "". A real status line made of zeros is a different object, so it is
	 * the identity, not the content, that marks the empty case.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title is stored as "", so getSongTitle() never returns null.
		this.songTitle = songTitle == null ? "" : songTitle;
	}

	public static StreamInfo empty() {
		return EMPTY;
	}

	public final int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * Nonzero while the source is on air.
	 */
	public final int getStatus() {
		return status;
	}

	public final int getPeakListeners() {
		return peakListeners;
	}

	public final int getMaxListeners() {
		return maxListeners;
	}

	public final int getUniqueListeners() {
		return uniqueListeners;
	}

	public final int getBitrate() {
		return bitrate;
	}

	public final String getSongTitle() {
		return songTitle;
	}
}
