/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's list, takes the repeat mode and play order read from the activity, and is passed to
 * syncServicePlaylist. It then restores the list view state and indicators, and is handed to the
 * audio service when the service had no playlist or held the old one. A failed load calls
 * expandPlaylist instead, and both an expansion result and an expansion error hide the refresh
 * spinner.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists delivered by the playlist manager and keeps the service's copy in step.
 */
public class Audio20581$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio20581 activity;
	
	public Audio20581$PlaylistManagerReceiver(Audio20581 a) {
		activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent i) {			
		final Audio20581 a = activity;
		
		String action = i.getAction();
		if ("com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before a.playlist is replaced. It is true when the service has no playlist
			// or holds one matching the old list, and only then is the new list pushed to the
			// service again.
			boolean serviceIsBoundToPlaylist = false;
			if (a.audioService != null) {
				if (a.audioService.getPlaylist() == null ||
						a.audioService.getPlaylist().isSameAs(a.playlist)) {
					serviceIsBoundToPlaylist = true;
				}
			}
			
			// The modes are read before a.playlist is replaced, so the getters still see the state
			// from before the new list is installed.
			RepeatMode repeatMode = a.getRepeatMode();
			PlayOrder playMode = a.getPlaylistMode();
			
			Playlist playlist = i.getParcelableExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST");
			// If the extra holds no playlist, nothing changes: the old list stays, nothing is
			// saved and the service is not touched.
			if (playlist != null) {
				a.playlist = playlist;

				// The persisted shuffle and repeat modes override whatever the loaded file held.
				a.playlist.setRepeatMode(repeatMode);
				a.playlist.setPlayOrder(playMode);

				a.syncServicePlaylist(a.playlist);

				a.restoreListState(a.getListView());
				a.updateShuffleIndicator(a.getPlaylistMode());
				a.updateRepeatIndicator(a.getRepeatMode());				
				
				// Loaded lists are saved back immediately with the applied modes. Expanded lists
				// rely on the manager's save-after-expanding flag.
				a.savePlaylist();
				
				// The flag is only true when audioService was non-null at the check, so this
				// dereference relies on the service still being bound during this call.
				if (serviceIsBoundToPlaylist) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.notifyPlaylistChanged();
				}		

				a.updateSeekBar();
				
				// When the service is paused, the reload restarts positionTimer, matching what a
				// Paused state broadcast does.
				if (a.audioService != null && a.audioService.getState() == PlaybackState.Paused) {
					if (a.positionTimer != null) {
						a.positionTimer.start();
					}
				}
			}
		} else if ("com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved file, so rebuild the list from resources.
			a.expandPlaylist();
		} else if ("com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is the same check as for a loaded list, made before a.playlist is overwritten
			// so that isSameAs compares against the list being replaced.
			boolean serviceIsBoundToPlaylist = false;
			if (a.audioService != null) {
				if (a.audioService.getPlaylist() == null ||
						a.audioService.getPlaylist().isSameAs(a.playlist)) {
					serviceIsBoundToPlaylist = true;
				}
			}
			
			RepeatMode repeatMode = a.getRepeatMode();
			PlayOrder playMode = a.getPlaylistMode();
			
			Playlist playlist = i.getParcelableExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				a.playlist = playlist;
				
				a.playlist.setRepeatMode(repeatMode);
				a.playlist.setPlayOrder(playMode);
				
				a.syncServicePlaylist(a.playlist);

				a.restoreListState(a.getListView());
				a.updateShuffleIndicator(a.getPlaylistMode());
				a.updateRepeatIndicator(a.getRepeatMode());
				
				// Unlike the loaded branch, the expanded list is not saved here, and the seek bar
				// and timer are left alone.
				if (serviceIsBoundToPlaylist) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.notifyPlaylistChanged();
				}				
			}    
			
			// The spinner is hidden even when the broadcast carried no playlist.
			a.hideRefreshProgress();
		} else if ("com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Saving needs no handling here.
		} else if ("com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = i.getStringExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS");
			// An error without a status name is ignored, so the spinner is not hidden.
			if (statusName != null) {
				// The status extra must be a PlaylistStatus name. Only expansion errors stop the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				if (status == PlaylistStatus.ERROR_EXPANDING) {
					a.hideRefreshProgress();
				}
			}
		}
	}
}
