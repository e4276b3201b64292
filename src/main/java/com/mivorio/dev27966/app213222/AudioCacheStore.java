/*
 * Contract for the cache listing. Read methods take the URI key, set methods change one field of
 * that URI's entry, two helpers build file locations, and setListener installs the callback that
 * is told of status changes.
 */
package com.mivorio.dev27966.app213222;

/**
 * The audio cache listing, keyed by the URI an item is downloaded from.
 */
public interface AudioCacheStore {
	boolean containsItem(String fromUri);

	boolean isCached(String fromUri);

	CacheItem getItem(String fromUri);

	CacheState getStatus(String fromUri);

	String getPath(String fromUri);

	String getAlias(String fromUri);

	void setProgress(String fromUri, int progress);

	void setProgressAndStatus(String fromUri, int progress, CacheState status);

	void setStatus(String fromUri, CacheState status);

	void setFilePath(String fromUri, String filePath);

	void setExists(String fromUri, boolean exists);

	String getCacheDirPath();

	String createPath(String fromUri);

	void setListener(CacheListener listener);
}
