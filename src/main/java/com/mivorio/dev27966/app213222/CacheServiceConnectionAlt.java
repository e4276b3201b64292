/*
 * Receives the AudioCacheService binding for Audio20578: it stores the service, sets the bound
 * flag and asks the service to load this activity's own cache file. On disconnect it clears the
 * flag and then calls the activity's disconnect handler.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
    final Audio20578 activity;

    CacheServiceConnectionAlt(Audio20578 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder rawBinder) 
    {
        ServiceBinder binder = (ServiceBinder) rawBinder;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheServiceBound = true;
        
        // The file name differs from the one the other activity uses, so their cache data stays
        // apart.
        activity.cacheService.requestLoad("Audio20578_cache.dat");
        activity.getPlaylistMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared before the handler runs, so the handler sees the service as unbound.
        activity.cacheServiceBound = false;
        activity.handleCacheServiceDisconnected();
        activity.getPlaylistMode();
    }
  
}
