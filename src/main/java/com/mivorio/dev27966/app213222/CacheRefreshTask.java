/*
 * Reconciles per-item cache records with the cache settings and with playback, off the UI thread,
 * then refreshes the playlist view if any record changed. doInBackground walks the activity's
 * playlist, clearing the saved flag of cached items that may not be kept. When the audio service
 * is present it also queues downloads and sets PLAYING, STREAMING, PAUSED or STOPPED states,
 * returning whether anything changed. onPostExecute acts on that flag on the UI thread. The
 * activity field must be set before execute, since both methods read it.
 */
package com.mivorio.dev27966.app213222;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
	Audio20578 activity;

	@Override
	protected final Object doInBackground(final Object[] voids) {
		// With no playlist or no cache service there is nothing to reconcile, so false is returned
		// and no refresh follows.
		if (activity.playlist == null || activity.cacheService == null) {
			return new Boolean(false);
		}

		boolean canKeep = CacheSettings.isLoadCacheEnabled();
		boolean canQueue = CacheSettings.isCacheAllEnabled();
		boolean needsUpdate = false;

		// without the audio service only saved items that may not be kept are cleared;
		// with it, the cache states are also synced with the current playback state

		if (activity.audioService == null) {
			int count = activity.playlist.getCount();
			// Cancellation is checked before each item, so a cancelled task stops part way and
			// leaves later items untouched.
			for (int ii = 0; ii < count && !isCancelled(); ii += 1) {
				AudioItem item = activity.playlist.getItem(ii);
				if (item == null) continue;
				String key = item.getKey();
				if (activity.cacheService.containsItem(key)) {
					CacheItem cache = activity.cacheService.getItem(key);
					// A cached item is cleared when keeping is off or its key is missing from the
					// local store; with keeping on and the key stored it stays.
					if (cache.isCached() && (!canKeep || !activity.isInLocalstore(key))) {
						activity.cacheService.setExists(key, false);
						needsUpdate = true;
					}
				}
			}
		} else {
			boolean same = activity.playlist.isSameAs(activity.audioService.getPlaylist());
			// The current item only counts when the activity shows the service's playlist;
			// otherwise every PLAYING or STREAMING entry is reset and no item gets a live state.
			AudioItem currentItem = same ? activity.audioService.getCurrentItem() : AudioItem.empty();
			int count = activity.playlist.getCount();
			for (int ii = 0; ii < count && !isCancelled(); ii += 1) {
				AudioItem item = activity.playlist.getItem(ii);
				if (item == null) continue;
				String key = item.getKey();
				boolean isCurrent = item.isSameAs(currentItem);
				if (activity.cacheService.containsItem(key)) {
					CacheItem cache = activity.cacheService.getItem(key);
					if (cache.isCached() && (!canKeep || !activity.isInLocalstore(key))) {
						activity.cacheService.setExists(key, false);
						needsUpdate = true;
					}
					CacheState status = cache.getState();
					// status is the state read before the changes below. Queued items are
					// downloaded only with cache-all on, and only when cacheable and not local.
					if (canQueue && status == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getTrackType().isLocal())
							activity.cacheService.download(item.getKey(), false, false);
					} else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!same || !isCurrent)) {
						activity.cacheService.setStatus(key, CacheState.STOPPED);
						needsUpdate = true;
					}
				}
				// The current item gets its live state even without an existing cache record; when
				// the service is neither playing nor paused it is left as is.
				if (same && isCurrent) {
					if (activity.audioService.isPlaying()) {
						if (activity.audioService.isStreaming()) {
							activity.cacheService.setStatus(key, CacheState.STREAMING);
							needsUpdate = true;
						} else {
							activity.cacheService.setStatus(key, CacheState.PLAYING);
							needsUpdate = true;
						}
					} else if (activity.audioService.isPaused()) {
						activity.cacheService.setStatus(key, CacheState.PAUSED);
						needsUpdate = true;
					}
				}
			}
		}
		return new Boolean(needsUpdate);
	}

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(final Object result) {
		Boolean needsUpdate = (Boolean) result;
		// A cancelled task, or one that changed nothing, skips the refresh.
		if (!isCancelled() && needsUpdate) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
