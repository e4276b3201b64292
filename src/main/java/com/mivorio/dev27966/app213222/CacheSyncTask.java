/*
 * Reconciles each cache entry of Audio20576's playlist with the audio service on a background
 * thread, then refreshes the list on the UI thread if anything changed. Per item it clears the
 * cached flag when the item is not to be kept, starts downloads for queued items when cache-all is
 * on, and stops entries marked playing or streaming that are no longer current. It also sets the
 * current item's state to streaming, playing or paused. With no audio service only the cached-flag
 * rule runs. The result is a Boolean telling onPostExecute whether to notify the adapter.
 */
package com.mivorio.dev27966.app213222;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground dereferences it with no null check.
     */
    Audio20576 activity;

    @Override
    protected final Object doInBackground(Object ... args)
    {
        boolean hasChanged = false;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Both settings are read once, so every item in this run is judged by the same values.
            boolean loadCache = CacheSettings.isLoadCacheEnabled();
            boolean cacheAll = CacheSettings.isCacheAllEnabled();

            if (activity.audioService != null)
            {
                // True only when the activity's playlist is the one the service is playing.
                boolean playlistActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the playlist is not active, items are compared with AudioItem.empty()
                // instead; the state updates below also require playlistActive, so they are
                // skipped anyway.
                AudioItem currentItem = (playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty());
                int playlistCount = activity.playlist.getCount();
                // The count is read once and cancellation is checked before each item, so a cancel
                // stops the loop at the next item.
                for (int i =0; i < playlistCount && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    // Null entries are skipped rather than ending the run.
                    if (item == null)
                        continue;
                    
                    String id = item.getKey();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    
                    if (activity.audioCacheService.containsItem(id))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getItem(id);
                        
                        // The flag is kept only when load-cache is on and the activity still wants
                        // the item. For example, loadCache false clears every cached item, and
                        // loadCache true with shouldCache(id) false clears that one.
                        if (cacheItem.isCached() && !(loadCache && activity.shouldCache(id)))
                        {
                            activity.audioCacheService.setExists(id, false);
                            hasChanged = true;
                        }
                        
                        CacheState cacheState = cacheItem.getState();
                        // Queued items start caching only when cache-all is on. cacheState is the
                        // value read before any setStatus below in this step.
                        if (cacheAll && cacheState == CacheState.QUEUED)
                        {
                            //File is waiting download - start caching if necessary
                            if (item.isCacheable() && !item.getTrackType().isLocal())
                                activity.audioCacheService.download(item.getKey(), false, false);
                        }
                        else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                        {
                            //Stop playing items that are no longer active
                            if (!playlistActive || !isCurrentItem)
                            {
                                // For example, with playlistActive true, an item marked PLAYING
                                // that is not the current item becomes STOPPED.
                                activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                hasChanged = true;
                            }
                        }
                    }
                    
                    //Update state for current item
                    if (playlistActive && isCurrentItem)
                    {
                        //Current item of active playlist
                        if (activity.audioService.isPlaying())
                        {
                            // Streaming is checked only while playing; hasChanged is set even when
                            // the status already had this value, so the list is refreshed on every
                            // run while the current item plays.
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                hasChanged = true;
                            }
                            else
                            {
                                activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                hasChanged = true;
                            }
                        }
                        else if (activity.audioService.isPaused())
                        {
                            //Paused
                            activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                            // If the service is neither playing nor paused, the current item's
                            // state is left unchanged.
                            hasChanged = true;
                        }
                    }
                }
            }
            else
            {
                //No audio service - only update the cached flags
                int playlistCount = activity.playlist.getCount();
                // Same cancellation-aware loop as above, applying only the cached-flag rule.
                for (int i =0; i < playlistCount && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                        continue;

                    String id = item.getKey();

                    // containsItem is checked first, so getItem is only reached for entries that
                    // exist.
                    if (activity.audioCacheService.containsItem(id) && activity.audioCacheService.getItem(id).isCached() &&
                                    !(loadCache && activity.shouldCache(id)))
                    {
                        activity.audioCacheService.setExists(id, false);
                        hasChanged = true;
                    }
                }
            }
        }
        
        // The boxed result is what onPostExecute receives as arg.
        return (new Boolean(hasChanged));
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled run leaves the
     * list as it was.
     */
    @Override
    protected final void onCancelled()
    {
    }
    
    @Override
    protected final void onPostExecute(Object arg)
    {
        // The cast always succeeds because doInBackground always returns a Boolean.
        Boolean hasChanged = (Boolean) arg;

        //Only update view if completed
        if (!isCancelled() && hasChanged)
        {
            // The list adapter must be a BaseAdapter; no adapter means no refresh.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
