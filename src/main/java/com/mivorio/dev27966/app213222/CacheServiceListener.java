/*
 * Tracks the binding to the audio cache service. On connect it stores the service, marks it bound,
 * asks it to load the cache file and reads the playlist mode again. On disconnect it clears the
 * flag and the service through the activity.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceListener implements ServiceConnection
{
    final Audio20576 audio;

    CacheServiceListener(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void onServiceConnected(ComponentName p_name, IBinder p_iBinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)p_iBinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio20576_cache.dat");
        audio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName p_name)
    {
        audio.cacheServiceBound = false;
        Audio20576.clearCacheService(audio);
        audio.getPlaylistMode();
    }
}
