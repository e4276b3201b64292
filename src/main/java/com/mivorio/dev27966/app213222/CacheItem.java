/*
 * Plain package-private fields that AudioCacheMap sets directly; the defaults ("" path and alias,
 * progress 0, NONE, no file) are also what an unlisted URI reads as.
 */
package com.mivorio.dev27966.app213222;

/**
 * One entry of the audio cache listing: where the file goes, the name it is shown under, the
 * download progress, its state and whether the file is there.
 */
public final class CacheItem {
	String path = "";
	String alias = "";
	int progress;
	CacheState state = CacheState.NONE;
	boolean exists;

	/**
	 * A new item with no path, state NONE and no file, for URIs the listing does not hold.
	 */
	static CacheItem emptyItem() {
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	public boolean isCached() {
		return exists;
	}
}
