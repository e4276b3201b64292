/*
 * Receives the AudioCacheService binding for Audio20577: it stores the service, sets the bound
 * flag and asks the service to load this activity's own cache file. On disconnect it clears the
 * flag before calling the activity's disconnect handler.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Audio20577 activity;

    CacheServiceConnection(Audio20577 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder rawBinder) 
    {
        ServiceBinder binder = (ServiceBinder) rawBinder;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheServiceBound = true;
        
        // The file name is fixed per activity, so each activity loads its own cache data.
        activity.audioCacheService.requestLoad("Audio20577_cache.dat");
        activity.getPlaylistMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared first, so the handler already sees the service as unbound.
        activity.cacheServiceBound = false;
        activity.handleCacheServiceDisconnected();
        activity.getPlaylistMode();
    }
  
}
