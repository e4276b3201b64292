/*
 * Receives the cache service binding for an Audio20581 screen and records it on the owner,
 * clearing the bound flag again when the connection drops.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio20581 owner;

    CacheServiceConnection3(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        owner.cacheServiceBound = true;
        // Asks the service to load the cache file named for this screen as soon as the binding
        // exists.
        owner.cacheService.requestLoad("Audio20581_cache.dat");
        owner.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before onCacheServiceLost runs, so the owner already reads as
        // unbound during that call.
        owner.cacheServiceBound = false;
        Audio20581.onCacheServiceLost(owner);
        owner.getPlaylistMode();
    }
}
