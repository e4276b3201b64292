/*
 * Binds the player activity to the audio service and brings the screen in line with it. On connect
 * the service is stored and flagged bound, then the seek bar, play/pause buttons and paused look
 * follow the service's state before the playlists are reconciled. The activity's playlist is
 * handed to a service that has none or an empty one; when both hold the same playlist the activity
 * adopts the service's instance. On disconnect only the bound flag changes.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
	final Audio20580 activity;

	AudioServiceConnection2(Audio20580 mainActivity) { activity = mainActivity; }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to the app's ServiceBinder, so this connection works only with
		// services that return one.
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		activity.updatePlayPauseButtons(activity.audioService.isPlaying());

		// A service that was paused gets the paused look on reconnect.
		if (activity.audioService.getState() == PlaybackState.Paused) activity.showPausedState();

		// A service holding a different, non-empty playlist is left alone and the activity keeps
		// its own list.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
				// the service has no playlist yet, so hand it this one
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setPlaybackMode(activity.getPlaylistMode());
			} else if (activity.playlist.isSameAs(servicePlaylist)) {
				// the service already holds this playlist, so show its copy
				activity.playlist = servicePlaylist;
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setPlaybackMode(activity.getPlaylistMode());
				activity.getPlaylistMode();
				// The adapter is re-pointed so the list shows the service's instance rather than
				// the object just replaced.
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) adapter.setPlaylist(servicePlaylist);
			}
			activity.getPlaylistMode();
		}

		activity.updateSeekBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService keeps its last value; only serviceBound tells that the link is gone.
		activity.serviceBound = false;
	}
}
