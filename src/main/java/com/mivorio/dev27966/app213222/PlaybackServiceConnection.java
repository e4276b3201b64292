/*
 * Receives the playback service binding for Audio20581, records it, refreshes the seek bar and
 * playback UI, and reconciles the owner's playlist with the one the service holds. If the service
 * has no playlist or an empty one, the owner's is handed over; if the two match, the owner and its
 * adapter switch to the service's instance; a different non-empty playlist is left untouched.
 * Shuffle and repeat indicators are then refreshed, and onPlaybackReady runs last, after the
 * service and playlist are set up.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio20581 owner;

    PlaybackServiceConnection(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioService = (AudioService)((ServiceBinder)service).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        Audio20581.updatePlaybackUi();
        // A service already paused at bind time gets the owner's paused handling before the
        // playlists are reconciled.
        if (owner.audioService.getState() == PlaybackState.Paused) {
            Audio20581.handlePausedState(owner);
        }
        if (owner.playlist != null && owner.audioService != null) {
            Playlist newPlaylist = owner.audioService.getPlaylist();
            if (newPlaylist == null || newPlaylist.getCount() == 0)
            {
                // The playlist is set, then change listeners are notified, then the owner's mode
                // is applied, in that order.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.notifyPlaylistChanged();
                owner.audioService.setPlaybackMode(owner.getPlaylistMode());
            } else if (owner.playlist.isSameAs(newPlaylist)) {
                // The owner drops its own copy and uses the service's instance, so both share one
                // playlist object.
                owner.playlist = newPlaylist;
                owner.audioService.notifyPlaylistChanged();
                owner.audioService.setPlaybackMode(owner.getPlaylistMode());
                owner.getPlaylistMode();
                // The adapter is pointed at the same shared instance so its rows follow the
                // service's list.
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newPlaylist);
                }
            }
            owner.getPlaylistMode();
        }
        // Indicators refresh in every case, including when the owner has no playlist.
        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
        Audio20581.onPlaybackReady(owner);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
