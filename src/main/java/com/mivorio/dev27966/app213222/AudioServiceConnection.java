/*
 * Receives the AudioService binding for Audio20577 and writes the service, the connected flag and
 * possibly the playlist straight into the activity's fields. On connect it refreshes progress and
 * the paused display, then reconciles the playlist: the service's non-empty copy replaces the
 * activity's when both are the same playlist, and a missing or empty one is replaced by the
 * activity's. Shuffle and repeat indicators are refreshed last from the activity's modes. On
 * disconnect only the flag is cleared.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Audio20577 activity;

    AudioServiceConnection(Audio20577 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder rawBinder) 
    {
        // The binder must be a ServiceBinder, as it is for a service in the same process; any
        // other binder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) rawBinder;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceConnected = true;
        // The service is assigned before this call, so the progress refresh can read it at once.
        activity.updateProgress();
        activity.logState();
        
        //Paused?
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.showPausedState();
        
        //Use the service's playlist if it changed
        if (activity.playlist != null && activity.audioService != null)
        {
            // The service's playlist wins when it has items and is this same playlist. A missing or
            // empty one is replaced by the activity's playlist.
            Playlist newPlaylist = activity.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.getCount() != 0)
            {
                // A non-empty service playlist that is a different playlist is left alone: each
                // side keeps its own and nothing is pushed.
                if (activity.playlist.isSameAs(newPlaylist))
                {
                    // From here the activity and the service share one Playlist instance.
                    activity.playlist = newPlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setPlaybackMode(activity.getPlaylistMode());
                    activity.getPlaylistMode();
                    
                    // The list view is pointed at the shared instance so it shows what the service
                    // plays.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(newPlaylist);
                }
            }
            else
            {
                //Initialize as new playlist - use activity values
                activity.audioService.setPlaylist(activity.playlist);
                // The service is told of the new playlist before it receives the activity's
                // shuffle mode.
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setPlaybackMode(activity.getPlaylistMode());
            }
            
            activity.getPlaylistMode();
        }
        
        // These run in every case, even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        activity.logState();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService field keeps its old reference; only the flag shows the loss.
        activity.serviceConnected = false;
    }
  
}
