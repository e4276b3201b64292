/*
 * Binds the player activity to the audio cache service. On connect the service is stored and
 * flagged bound before asking it to load the cache file named for this activity, so the load goes
 * to the new instance. On loss the activity's own handler cleans up.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Audio20580 activity;

	CacheServiceConnection2(Audio20580 mainActivity) { activity = mainActivity; }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		activity.cacheService = (AudioCacheService) binder.getService();
		activity.cacheServiceBound = true;

		activity.cacheService.requestLoad("Audio20580_cache.dat");
		activity.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// On loss, handleCacheServiceDisconnected runs with cacheServiceBound already false.
		activity.cacheServiceBound = false;
		activity.handleCacheServiceDisconnected();
		activity.getPlaylistMode();
	}
}
