/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent dispatches each action to
 * loadSavedPlaylist, to a PlaylistBuilder, or to savePlaylist. Every status change goes through
 * setStatus, which also writes the status name to shared preferences so the static helpers can
 * read it from other components. Cancel requests are handled in onStartCommand on the main thread;
 * they set flags that the worker checks after a load or build finishes, which is why the shared
 * fields are volatile.
 */
package com.mivorio.dev27966.app213222;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio20576_PlaylistManager extends IntentService {

    /**
     * The EXTRA_ keys are used both in incoming request intents and in outgoing broadcasts;
     * EXTRA_FILENAME, EXTRA_PLAYLIST and EXTRA_STATUS appear in both directions.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.action.LOAD",
    EXTRA_FILENAME = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME",
    EXTRA_PLAYLIST = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST",
    EXTRA_PLAYLIST_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST_ID",
    EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS",
    ACTION_SAVE = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.action.SAVE",
    ACTION_EXPAND = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.action.EXPAND",
	EXTRA_FILES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID",
	EXTRA_TITLES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID",
	EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	EXTRA_STATUS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS";

	static final String ACTION_CANCEL =	"com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT. PREF_STATUS is the preference key that
     * setStatus writes and loadStatus reads.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.broadcast.PLAYLIST_LOADED",
    BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
    BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.broadcast.PLAYLIST_SAVED",
    BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
    BROADCAST_ERROR = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager.broadcast.ERROR",
	PREF_STATUS = "STATUS";

	/** Name of the shared preferences file that holds the current status. */
	static final String PREFS_NAME = "com.mivorio.dev27966.app213222.Audio20576.PlaylistManager";

    /**
     * Only ACTION_CANCEL in onStartCommand sets this, and nothing in this class clears it, so
     * later expand and load requests on the same instance also report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it when building their extras.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save. Keeping it in a field lets onStartCommand and onDestroy reach
     * the task that is currently running.
     */
    private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;

    /** Just passthrough to superconstructor. */
    public Audio20576_PlaylistManager() {
        super("Audio20576_PlaylistManager");
    }


    /** Just passthrough to super.onCreate(). */
    @Override
    public void onCreate() {
        super.onCreate();
    }

	/** @inheritDoc */
    @Override
	public void onDestroy() {
		// The in-memory status is compared here, while the builder below is cancelled whatever the
		// status is.
		if(status!= PlaylistStatus.SAVING) {
	        // Let it complete saving, if it started, and dont cancel unless it is just busy loading or expanding:
			if(serializer != null) {
				if(serializer.isPending() || serializer.isRunning()) {
					serializer.state = TaskState.CANCELLED;
				}
			}
		}
		if(builder != null) {
			if(builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}
		super.onDestroy();
	}



	/** {@inheritDoc} */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is one day: 60 * 60 * 24 * 1000 = 86,400,000 ms.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60 * 60 * 24 * 1000L);
				if (filename != null && !"".equals(filename))
				{

					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillisecs);
					// These checks run after loadSavedPlaylist returns, so a cancel that arrives
					// during the read is reported as CANCELLED_LOADING rather than
					// PLAYLIST_NOT_LOADED.
					if (!cancelled
							&& (serializer == null || !serializer.isCancelled())
							&& (builder == null || !builder.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent msgIntent = new Intent();
								msgIntent.setAction(Audio20576_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
								msgIntent.putExtra(EXTRA_PLAYLIST, playlist);
								msgIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(msgIntent);
							}
						} else {
							// The status at this point was set by loadSavedPlaylist, for example
							// STALE, NOT_FOUND or ERROR_LOADING. It is sent so receivers can tell
							// why nothing was loaded.
							Intent msgIntent = new Intent();
							msgIntent.setAction(Audio20576_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							msgIntent.putExtra(EXTRA_STATUS, status.name());
							msgIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(msgIntent);
						}
					} else {
						// The status must be set before broadcastError is called, because
						// broadcastError copies the current status into EXTRA_STATUS.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Reached when the filename extra is missing or empty.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if(playlist != null) {
					playlistId = playlist.getId();
					// Each id must name a string-array resource. Resources.getStringArray throws
					// Resources.NotFoundException for an id that does not, including the default
					// of 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String newFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// The flag only matters with a non-empty filename. savePlaylist() also
					// refuses a null one and then reports ERROR_SAVING.
					if(!"".equals(newFilename)
							  && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					// A cancel that was received before building starts skips the builder
					// entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if(playlist != null) {
						final Resources res = this.getResources();
						if (res != null) {
							String[] files = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] trackTypes = null;
							// The builder is stored in a field before any work starts so that a
							// cancel or onDestroy can interrupt it during the build.
							builder = new PlaylistBuilder(this, playlist.getId(), playlist.getActivityClassName());
							if(builder != null) {

								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes = res.getStringArray(trackTypesResId);
								// The chain copies name, title, description and image from the
								// incoming playlist, adds tracks from the four resource arrays,
								// and the result of build() becomes the expanded playlist.
								expandedPlaylist = builder.setName(playlist.getName())
										  .setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setImage(playlist.getImage())
										  .addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
                    // Cancellation is checked before the result, so a cancelled build reports
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if(builder != null && builder.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent msgIntent = new Intent();
                                msgIntent.setAction(Audio20576_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                msgIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                                msgIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(msgIntent);
                            }
                            // The save runs after the EXPANDED broadcast, so receivers get the
                            // expanded playlist before the SAVED or error broadcast.
                            if(saveAfterExpanding) {
                                this.savePlaylist(expandedPlaylist, newFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
				} else {
					// Reached when the intent carries no EXTRA_PLAYLIST.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist() sets SAVING again, but only for valid input.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
        }
    }

	/**
	 * @inheritDoc
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand that is already running on the worker. The cancel intent is still passed to
		// super; onHandleIntent later receives it and does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(serializer != null) {
					serializer.state = TaskState.CANCELLED;
				}
				if(builder != null) {
					builder.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancel checks on the
				// serializer and builder.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Loads the playlist saved in the given file, unless it is older than maxAgeMillisecs.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		// The serializer is assigned to the field before load starts so that a cancel can mark it
		// while the read is in progress.
		serializer = new PlaylistSerializer();
		if(serializer != null)
		{
			try
			{
				// The time is captured before the read, and the playlist's age is measured against
				// this value.
				long nowMillisecs = System.currentTimeMillis();
				serializer.load(this, filename);
				// If the read was cancelled or failed, this returns null. A cancel leaves the status
				// unchanged; a failed read sets ERROR_LOADING.
				if(!serializer.isCancelled() && !serializer.isFailed())
				{
					long savedMillisecs = serializer.timestamp;
					long ageMillisecs = nowMillisecs - savedMillisecs;
					// With a max age of 86,400,000 ms and a file saved 90,000,000 ms ago, the age
					// exceeds the limit and the result is STALE with no read. A timestamp in the
					// future gives a negative age and is also STALE. A max age of zero or less
					// disables the check.
					if(maxAgeMillisecs > 0L
							  && (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// The playlist is read only after the age check passes; on STALE the
						// method returns null.
						playlist = serializer.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else if(serializer.isFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e)
			{
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				this.setStatus(PlaylistStatus.NOT_FOUND);

			}
			catch(IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}



	/**
	 * Save the playlist to the given file.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saved = false;
		// Any invalid input, as well as an IOException from save, leaves saved false, and the
		// check below then reports ERROR_SAVING.
		if(playlist != null && filename != null && !"".equals(filename))
		{
			this.setStatus(PlaylistStatus.SAVING);
			serializer = new PlaylistSerializer(playlist);
			if(serializer != null)
			{
				try
				{
					serializer.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					saved = true;
					Intent msgIntent = new Intent();
					msgIntent.setAction(Audio20576_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
					msgIntent.putExtra(Audio20576_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(msgIntent);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(!saved)
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void setStatus(final PlaylistStatus s)
	{
		status = s;
		// commit() writes synchronously, so loadStatus in another component sees the new status
		// once this returns.
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(PREF_STATUS, s.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(Audio20576_PlaylistManager.BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is taken from the field at call time, which is why every caller sets the
		// status first.
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			msgIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(msgIntent);
	}


	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper w)
	{
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = w.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			ps = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return ps;
	}

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * component and still return the last status written after the service has stopped.
     */
    static boolean isLoading(ContextWrapper w)
    {
        PlaylistStatus ps = loadStatus(w);
        return  (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper w)
    {
        PlaylistStatus ps = loadStatus(w);
        return  (ps == PlaylistStatus.EXPANDING);
    }

	static boolean isSaving(ContextWrapper w)
	{
		PlaylistStatus ps = loadStatus(w);
		return  (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
	}


}
