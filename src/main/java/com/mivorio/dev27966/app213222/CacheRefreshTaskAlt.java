/*
 * Keeps the cache service's per-track records for an Audio20581 playlist consistent with playback
 * and cache settings off the UI thread, then refreshes that screen's list on the UI thread when
 * something changed. doInBackground reads the owner's playlist, cacheService and audioService,
 * scans each index, and returns a Boolean consumed by onPostExecute. If no audio service is bound,
 * only cached entries are cleared; otherwise it also stops stale playing entries, starts preload
 * downloads and sets the current track's status. Cancellation is checked before each track and
 * again before the adapter refresh.
 */
package com.mivorio.dev27966.app213222;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask<Object, Object, Object> {
    /**
     * Assigned by the creator before execute; neither background nor UI-thread code checks it for
     * null.
     */
    Audio20581 owner;

    @Override
    protected Object doInBackground(Object... args) {
        // Only cache record rewrites set this; download requests do not, so a run that only queues
        // downloads triggers no list refresh.
        boolean changed = false;
        if (owner.playlist != null && owner.cacheService != null) {
            // Read once at the start, so settings changed mid-scan apply to the next run only.
            boolean keepLocked = CacheSettings.isLoadCacheEnabled();
            boolean preload = CacheSettings.isCacheAllEnabled();
            if (owner.audioService != null) {
                boolean currentIsThisPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                // If the service holds a different playlist, the empty item stands in for the
                // current track so matching is done against it.
                AudioItem currentItem = currentIsThisPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int numTracks = owner.playlist.getCount();
                int i = 0;
                while (i< numTracks && !isCancelled()) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getKey();
                        boolean isCurrent = item.isSameAs(currentItem);
                        // if the track is cached, check if we need to remove the cache
                        if (owner.cacheService.containsItem(cacheKey)) {
                            CacheItem cacheItem = owner.cacheService.getItem(cacheKey);
                            // For example, with keepLocked true and a locked cached track the
                            // entry is kept; with either condition false its exists flag is
                            // cleared.
                            if (cacheItem.isCached() && !(keepLocked && Audio20581.isCacheLocked(owner, cacheKey))) {
                                owner.cacheService.setExists(cacheKey, false);
                                changed = true;
                            }
                            // stop items that aren't current
                            CacheState state = cacheItem.getState();
                            // With preload on, queued remote tracks whose source is not local start
                            // downloading; this does not set changed.
                            if (preload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                    owner.cacheService.download(item.getKey(),false, false);
                                }
                            } else {
                                // Only runs when preload did not handle a QUEUED entry; any
                                // PLAYING or STREAMING entry other than the current track of this
                                // playlist becomes STOPPED.
                                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!currentIsThisPlaylist || !isCurrent) {
                                        owner.cacheService.setStatus(cacheKey, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // correct cache state for the current item
                        if (currentIsThisPlaylist && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    owner.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setStatus(cacheKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // No service means no current track to protect, so every cached entry that is not
                // kept locked loses its exists flag.
                boolean isLocked;
                int numTracks = owner.playlist.getCount();
                int i = 0;
                while (i < numTracks && !isCancelled()) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getKey();
                        if(owner.cacheService.containsItem(cacheKey)) {
                            CacheItem cacheItem = owner.cacheService.getItem(cacheKey);
                            if (cacheItem.isCached()) {
                                isLocked = keepLocked && Audio20581.isCacheLocked(owner, cacheKey);
                                if (!isLocked) {
                                    owner.cacheService.setExists(cacheKey, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updated = (Boolean)result;
        // A cancel that lands after the background work finishes still blocks the refresh here.
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
