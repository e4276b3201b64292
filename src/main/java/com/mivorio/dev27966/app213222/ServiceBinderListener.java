/*
 * On connect, stores the audio service, marks it bound, notifies the activity, shows the paused
 * state if needed, reconciles playlists and updates the controls. On disconnect only the bound
 * flag is cleared, and audioService keeps its reference.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceBinderListener implements ServiceConnection
{
    final Audio20576 audio;

    ServiceBinderListener(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void onServiceConnected(ComponentName p_name, IBinder p_iService)
    {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)p_iService).getService();
        audio.serviceBound = true;
        audio.onServiceBound();

        Audio20576.getLogTag();

        if (audio.audioService.getState() == PlaybackState.Paused)
        {
            Audio20576.showPausedState(audio);
        }

        if (audio.playlist != null)
        {
            if (audio.audioService != null)
            {
                // If the service has a non-empty playlist that matches the activity's, the
                // activity adopts it. If the service has no playlist or an empty one, the
                // activity's playlist is installed there. A different non-empty playlist leaves
                // both unchanged.
                Playlist pl = audio.audioService.getPlaylist();
                if (pl != null && pl.getCount() != 0)
                {
                    if (audio.playlist.isSameAs(pl))
                    {
                        // Adopting the service's instance keeps the activity, the service and the
                        // list adapter on one shared object, and the activity's play mode is
                        // pushed to the service.
                        audio.playlist = pl;
                        audio.audioService.notifyPlaylistChanged();
                        audio.audioService.setPlaybackMode(audio.getPlaylistMode());

                        audio.getPlaylistMode();
                        PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(pl);
                        }
                    }
                }
                else
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.notifyPlaylistChanged();
                    audio.audioService.setPlaybackMode(audio.getPlaylistMode());
                }

                audio.getPlaylistMode();
            }
        }

        // The controls are updated in every case, even when the activity has no playlist.
        Audio20576.updatePlaybackControls(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName p_name)
    {
        audio.serviceBound = false;
    }
}
