package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, refreshes the controls and reconciles the service's playlist with
 * the activity's.
 */
final class AudioServiceConnection2 implements ServiceConnection {
	final Audio20580 activity;

	AudioServiceConnection2(Audio20580 mainActivity) { activity = mainActivity; }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		activity.updateControlButtons();

		// A service that was paused gets autoResume on reconnect.
		if (activity.audioService.getState() == PlayerState.Paused) activity.autoResume();

		if (activity.playlist != null && activity.audioService != null) {
			Playlist plf = activity.audioService.getPlaylist();
			if (plf == null || plf.size() == 0) {
				// the service has no playlist yet, so hand it this one
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reload();
				activity.audioService.playIndex(activity.getSelectedIndex());
			} else if (activity.playlist.differs(plf)) {
				// the service already holds another playlist, so show that one
				activity.playlist = plf;
				activity.audioService.reload();
				activity.audioService.playIndex(activity.getSelectedIndex());
				activity.getSelectedIndex();
				// The adapter is switched as well, so the rows match what is playing.
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) adapter.setPlaylist(plf);
			}
			activity.getSelectedIndex();
		}

		activity.onAudioServiceConnected();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
