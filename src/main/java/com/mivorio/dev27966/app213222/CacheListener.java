/*
 * Callback that AudioCacheMap calls after releasing its lock.
 */
package com.mivorio.dev27966.app213222;

/**
 * Told by the cache listing whenever an item's status is set.
 */
public interface CacheListener {
	void onStatusChanged(String fromUri, CacheState status);
}
