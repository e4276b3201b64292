/*
 * Answers the cache code's policy questions from two fixed constants and the external storage
 * state; only isStorageAvailable reads the device, while the other two always return the same
 * value.
 */
package com.mivorio.dev27966.app213222;

import android.os.Environment;

/**
 * The cache policy. This build has no settings screen, so the two policy switches are fixed here:
 * cached files the screens still want are kept, and queued items wait for an explicit download.
 */
final class CacheSettings {
	private static final boolean LOAD_CACHE_ENABLED = true;
	private static final boolean CACHE_ALL_ENABLED = false;

	private CacheSettings() {
	}

	/**
	 * The cache lives on external storage, so it is usable only while that is mounted.
	 */
	static boolean isStorageAvailable() {
		// Only the read-write mounted state counts, so a read-only mount or a removed card gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether cached files the screen wants to keep stay marked as cached.
	 */
	static boolean isLoadCacheEnabled() {
		return LOAD_CACHE_ENABLED;
	}

	/**
	 * Whether the reconcile tasks start downloading items left QUEUED.
	 */
	static boolean isCacheAllEnabled() {
		return CACHE_ALL_ENABLED;
	}
}
