/*
 * Runs playlist load, expand and save requests in the background and reports each outcome by
 * broadcast. onHandleIntent dispatches on the intent action: LOAD reads a file through
 * PlaylistSerializer and rejects it when too old, EXPAND builds a full playlist with
 * PlaylistBuilder from string-array resources and may then save it, and SAVE writes a playlist
 * through the serializer. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, so other components can poll it through the static getters. A CANCEL intent is
 * acted on in onStartCommand, which sets a flag and cancels the current serializer and builder;
 * the worker checks these after each step.
 */
package com.mivorio.dev27966.app213222;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Requests run one after another on the IntentService worker thread, while onStartCommand and
 * onDestroy run on the main thread; the volatile fields are how the two threads see each other's
 * changes.
 */
public class Audio20580_PlaylistManager extends IntentService {

	private volatile boolean        mCancelled      =  false;	// flag set true by ACTION_CANCEL intents, checked while loading and expanding.
	private volatile PlaylistSerializer	mPlaylistSerializer;	// The PlaylistSerializer operating on the playlist.
	/**
	 * Last status set by setStatus; the error and not-loaded broadcasts read it for their STATUS
	 * extra, and onDestroy reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus	mStatus          = PlaylistStatus.UNKNOWN;
	private volatile PlaylistBuilder	mPlaylistBuilder;		// The PlaylistBuilder expanding the playlist.

	
	
	public Audio20580_PlaylistManager() {
		// IntentService requires a name for its worker thread.
		super("Audio20580_PlaylistManager");
	}

	
	/**
	 * Returns the playlist only when the file loads and is fresh; otherwise it returns null and
	 * leaves the reason in the status. Example: with the one-day default of 86,400,000 ms and a
	 * file stamped 90,000,000 ms before checkingTime, ageMillis exceeds the limit, so the status
	 * becomes STALE and the playlist is never read.
	 */
	private Playlist loadPlaylist(String fileName, long maxPlaylistAge) {
		Playlist playlist = null;
		// Load playlist from file.
		
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null) {
			try {
				// Taken before load, so the time spent reading does not add to the file's age.
				long checkingTime = System.currentTimeMillis();						
				mPlaylistSerializer.load(this, fileName); // context, filename
				// If the serializer reports cancellation, no status is set here, so the caller's
				// LOADING status remains in place. An error sets ERROR_LOADING.
				if ((!(mPlaylistSerializer.isCancelled()))
					&&
					(!(mPlaylistSerializer.isFailed())) 
					){
					long ageMillis = checkingTime - mPlaylistSerializer.timestamp;
					if ((maxPlaylistAge > 0) // a max age of 0 or less disables the check.
							&& ( ((ageMillis < 0) || (ageMillis > maxPlaylistAge)) ) // negative ages count as stale.
							) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = mPlaylistSerializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} // Finished deciding if we should load.
				} else if (mPlaylistSerializer.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is only a warning: the status becomes NOT_FOUND and the caller
				// then broadcasts PLAYLIST_NOT_LOADED.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + fileName);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} // try catch
		} // if we have a serializer
		return playlist;
	} // private playlist loadPlaylist

	
	/**
	 * Reads the status persisted by setStatus, so any component with a context can query it
	 * without binding to the service. Returns UNKNOWN when nothing has been stored yet. The stored
	 * text must be an enum constant name, which is what setStatus writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")) ) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return(result);
	}
	

	/**
	 * Needs a playlist and a non-empty filename; if either is missing it sets ERROR_SAVING and
	 * broadcasts ERROR with whatever filename was given. On success the status goes from SAVING to
	 * SAVED, and then a PLAYLIST_SAVED broadcast is sent.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (  (playlist != null)
				&& 
				(fileName != null)
				&&
				(!("".equals(fileName)))  ) {
			setStatus(PlaylistStatus.SAVING);
			// Storing the serializer in the shared field lets onStartCommand and onDestroy reach
			// the one doing this save.
			mPlaylistSerializer = new PlaylistSerializer(playlist);
			
			if (mPlaylistSerializer != null) {
				try {
					mPlaylistSerializer.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName, mPlaylistSerializer.id);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				} // try catch
			} // if (mPlaylistSerializer != null) {
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	} // private playlist savePlaylist


	/**
	 * Updates the field and persists the name under STATUS. commit writes synchronously, so a
	 * getStatus call made after this returns sees the new value.
	 */
	private void setStatus (PlaylistStatus status) {
		mStatus = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEd = prefs.edit();
			if (prefEd != null) {
				prefEd.putString("STATUS", status.name());
			    prefEd.commit();
			} // prefs editable
		} // prefs available	
	}
	
	
	/**
	 * The STATUS extra carries mStatus, so receivers tell cancellation from failure by its value;
	 * call this after setStatus. The filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS", mStatus.name());
		if (fileName != null) {
			broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	
	/**
	 * This and the two helpers below are derived from the persisted status, so they reflect the
	 * last step recorded by any instance of the service.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		// Abort any in progress operation of the PlaylistSerializer and the PlaylistBuilder.
		if ((mStatus != PlaylistStatus.SAVING)
				// don't interrupt a save in progress.
				&& (mPlaylistSerializer != null)
				&& ((mPlaylistSerializer.isPending())  || (mPlaylistSerializer.isRunning()))
			) {
			mPlaylistSerializer.state = TaskState.CANCELLED;
		} // if mPlaylistSerializer available and not saving active

		if ((mPlaylistBuilder != null) && ((mPlaylistBuilder.isPending()) || (mPlaylistBuilder.isRunning()))) {
			mPlaylistBuilder.cancel(); // Stops the expansion.
		}
		super.onDestroy();
	} // protected void onDestroy()	
	


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME");
				// The default maximum age is AlarmManager.INTERVAL_DAY, one day in milliseconds.
				// Passing zero or less turns the age check off in loadPlaylist.
				long maxPlaylistAge = intent.getLongExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);

				if ((filename != null)
					&&
					(!("".equals(filename )))
					) {
					playlist = loadPlaylist(filename, maxPlaylistAge);
					// Any of the three cancel sources wins over the load result. A playlist read
					// before CANCEL arrived is discarded, and ERROR is broadcast with
					// CANCELLED_LOADING.
					if (mCancelled
						||
						((mPlaylistSerializer != null)
						&&
						(mPlaylistSerializer.isCancelled())) // Serializer cancelled.
						||
						((mPlaylistBuilder != null)
						&&
						(mPlaylistBuilder.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							broadcastLoaded(playlist, filename);
						} else {
							// A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, as set
							// by loadPlaylist, and the broadcast carries that status.
							broadcastNotLoaded(filename);
						} // if playlist loaded
					} // got here OK
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} // if filename invalid
			} else if ("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist inputPlaylist = null;
				inputPlaylist = intent.getParcelableExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST");
				if (inputPlaylist != null) {
					String inputPlaylistId = inputPlaylist.getId();
					// The four ids name parallel string arrays of track files, titles,
					// descriptions and track types, which are passed together to addTracks; each
					// id is 0 when its extra is absent.
					int filesResId = intent.getIntExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int playlistTrackTypesResId = intent.getIntExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String fileName = intent.getStringExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME");
	    			boolean saveAfterExpanding = false;
					// Saving afterwards needs both a non-empty filename and SAVE_AFTER_EXPANDING
					// set to true; when the boolean extra is absent it stays false.
					if (   (!("".equals(fileName)) ) // some filename
						   &&
						   (intent.getBooleanExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
						   ) {
						saveAfterExpanding = true;
					}
					
					
					// The flag is checked only once, before building; a CANCEL that arrives during
					// the build is seen below through mPlaylistBuilder.isCancelled().
					if (mCancelled) {
						// Expand aborted for whatever reason.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.getId());
						return;
					} else {
				    	// Don't proceed if there's no playlist or no resources.
				    	if (inputPlaylist != null) {
				    		Resources res = getResources();
							if (res != null) {
								mPlaylistBuilder = new PlaylistBuilder(this, inputPlaylist.getId(), inputPlaylist.getActivityClassName()); // playlistId, class name
								if (mPlaylistBuilder != null) {
									String[] tracks = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);

									String[] playlistTrackTypes = res.getStringArray(playlistTrackTypesResId);

									// Playback settings are copied from the incoming playlist;
									// only the tracks come from the resources.
									playlist = mPlaylistBuilder
											.setTitle(inputPlaylist.getTitle())
											.setPlayOrder(inputPlaylist.getPlayOrder())
											.setRepeatMode(inputPlaylist.getRepeatMode())
											.setAutoPlay(inputPlaylist.getAutoPlay())
											.addTracks(tracks, titles, descriptions, playlistTrackTypes)
											.build();
								}
							} // if got resources
				    	} // got a playlist
					} // if not cancelled
					
					if  (((mPlaylistBuilder != null) // Builder cancelled the expansion.
						&&
						(mPlaylistBuilder.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylistId);
					}
					else if (playlist != null) {
						// EXPANDED is set and broadcast before the optional save, so listeners
						// receive the expanded playlist even when the save then fails with
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(playlist, fileName);

						if  (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						} // Save expanded playlist
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, inputPlaylistId);
					} // if cancelled ... else ... else
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} // if got a playlist to expand
			} else if ("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.SAVE".equals(action)) {
				// Set before any check; savePlaylist overwrites it with ERROR_SAVING when the
				// playlist or filename is missing.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = null;
				String fileName = null;
				playlist = intent.getParcelableExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST");
				fileName = intent.getStringExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.CANCEL".equals(action)) {	
				// Cancellation is handled in onStartCommand().
			} // ACTION_*
		} // if intent
	} // protected void onHandleIntent




	/**
	 * Sends PLAYLIST_LOADED with the playlist parceled in, along with the source filename. Nothing
	 * is sent for a null playlist.
	 */
	private void broadcastLoaded(Playlist playlist, String fileName) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST", playlist);
			broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(broadcastIntent);
		} // if playlist
	}

	
	private void broadcastNotLoaded(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS", mStatus.name());
		broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}



	/**
	 * The playlist id travels alongside the parceled playlist, so receivers can match it without
	 * unpacking the playlist.
	 */
	private void broadcastExpanded(Playlist expandedPlaylist, String fileName) {
		if (expandedPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
			sendBroadcast(broadcastIntent);
		} // expandedPlaylist != null
	}


	/**
	 * Only the filename is attached; no status or id extra is added.
	 */
	private void broadcastSaved(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
	 * while a request is still running on the worker. The CANCEL intent is still passed to super
	 * and later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.CANCEL".equals(action)) {	
				mCancelled = true;
				if (mPlaylistSerializer != null) {
					mPlaylistSerializer.state = TaskState.CANCELLED;
				}
				if (mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}
				stopSelf();
			} // ACTION_*
		} // if intent
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand(Intent intent, int flags, int startId)

	
}
