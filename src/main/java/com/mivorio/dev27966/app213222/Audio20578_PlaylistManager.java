/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist from a file with
 * a freshness check, expanding a template playlist into full tracks taken from resource string
 * arrays, and saving a playlist to a file. Each request arrives as an intent action and is
 * dispatched in onHandleIntent, and each outcome goes out as a broadcast in the default category
 * carrying the playlist, filename, playlist ID or status name. Every status change goes through
 * setStatus, which keeps it in a volatile field and commits it to private shared preferences so
 * the static helpers can read it from any context. A cancel action is handled in onStartCommand
 * before the intent is queued, so it can reach the work already running.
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

public class Audio20578_PlaylistManager extends IntentService {
    private static final String TAG = "PlaylistManager";

    /**
     * Added to every broadcast, so receivers must include the default category in their filters to
     * match.
     */
    private static final String BROADCAST_EVENT_CATEGORY = "android.intent.category.DEFAULT";
    /**
     * Outcome actions; receivers tell results apart by action, and ERROR covers every failed or
     * cancelled case, with the reason in the status extra.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.broadcast.ERROR";
    /**
     * Request actions dispatched in onHandleIntent, except CANCEL, which acts in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager.action.CANCEL";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_STATUS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME";
    /**
     * Value is in milliseconds; when the extra is absent, DEFAULT_MAX_AGE is used.
     */
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Private preferences file holding the last status name under PREF_STATUS, read back by
     * getStatus.
     */
    private static final String PREFS_FILE = "com.mivorio.dev27966.app213222.Audio20578.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * One day in milliseconds, so a load with no max age accepts files saved within the last day.
     */
    private static final long DEFAULT_MAX_AGE = AlarmManager.INTERVAL_DAY;
    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the most recent serializer and builder, replaced on each request, so cancel and
     * onDestroy can reach the one in progress.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Set by ACTION_CANCEL; nothing here clears it, so intents still queued in this service
     * instance see the cancel too.
     */
    private volatile boolean cancelled;


    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audio20578_PlaylistManager() {
        super("Audio20578_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is under way the serializer is left alone so the write can finish;
        // otherwise a pending or running serializer is marked cancelled through its state field
        // directly.
        if (status != PlaylistStatus.SAVING) {
            if (playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
                playlistSerializer.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status, so an expansion in progress stops when the
        // service is destroyed.
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            Log.d(TAG, "onStartCommand() - action: " + action);
            // Runs before super queues the intent, so the flag and cancel calls affect the request
            // currently on the worker thread rather than waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stops the service, which leads to onDestroy; the cancel intent itself still
                // reaches onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        // Super queues every intent, cancel included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Log.d(TAG, "onHandleIntent() - action: " + action);
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
                // A null or empty filename skips loading and reports ERROR_LOADING in an error
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    Log.d(TAG, "handleLoading: \"" + filename + "\", " + maxAgeMillisecs + ", " + "mCancelled: " + cancelled);
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillisecs);
                    // A cancel from the flag, the serializer or a builder left over from an
                    // earlier expansion turns the result into CANCELLED_LOADING, even if a
                    // playlist was read.
                    if (!cancelled &&
                            (playlistSerializer == null || !playlistSerializer.isCancelled()) &&
                            (playlistBuilder == null || !playlistBuilder.isCancelled())) {
                        // A non-null playlist means loadSavedPlaylist found the file and judged it
                        // fresh.
                        if (playlist != null) {
                            Log.d(TAG, "broadcastLoaded(), status: " + status);
                            if (playlist != null) {
                                Intent bcIntent = new Intent();
                                bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                bcIntent.addCategory(BROADCAST_EVENT_CATEGORY);
                                bcIntent.putExtra(EXTRA_PLAYLIST, playlist);
                                bcIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(bcIntent);
                            }
                        } else {
                            Log.d(TAG, "broadcastNotLoaded(), status: " + status);
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            bcIntent.addCategory(BROADCAST_EVENT_CATEGORY);
                            // The status tells receivers why nothing loaded: NOT_FOUND, STALE
                            // or ERROR_LOADING.
                            bcIntent.putExtra(EXTRA_STATUS, status.name());
                            bcIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist overridePlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (overridePlaylist != null) {
                    final String overridePlaylistID = overridePlaylist.getId();
                    // Missing resource IDs default to 0; getStringArray throws
                    // Resources.NotFoundException for an ID that names no array.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename passes this check, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Log.d(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);
                    Playlist expandedPlaylist = null;
                    // A cancel received before expansion started ends the request at once, with no
                    // builder created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, overridePlaylist.getId());
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so a cancel arriving during
                            // build() can reach it.
                            playlistBuilder = new PlaylistBuilder(this, overridePlaylist.getId(), overridePlaylist.getActivityClassName());
                            if (playlistBuilder != null) {
                                final String[] files = resources.getStringArray(filesResID);
                                final String[] titles = resources.getStringArray(titlesResID);
                                final String[] descriptions = resources.getStringArray(descriptionsResID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResourceID);
                                // Title, image, expand mode and play order come from the template;
                                // the tracks come from the four resource arrays.
                                expandedPlaylist = playlistBuilder
                                        .setTitle(overridePlaylist.getTitle())
                                        .setImage(overridePlaylist.getImage())
                                        .setExpandMode(overridePlaylist.getExpandMode())
                                        .setPlayOrder(overridePlaylist.getPlayOrder())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                Log.d(TAG, "playlist ID = " + overridePlaylist.getId() + ", activityClassName = " + overridePlaylist.getActivityClassName());
                                Log.d(TAG, "mPlaylistBuilder ID = " + playlistBuilder.getId());
                                Log.d(TAG, "expandedPlaylist ID = " + (expandedPlaylist == null ? null : expandedPlaylist.getId()) + ", activityClassName = " + overridePlaylist.getActivityClassName());
                            }

                        }
                    }
                    // Builder cancellation is checked first, so a cancelled build counts as
                    // cancelled even if it returned a playlist.
                    if ((playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, overridePlaylistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Log.d(TAG, "broadcastExpanded(), status: " + status);
                        if (expandedPlaylist != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcIntent.addCategory(BROADCAST_EVENT_CATEGORY);
                            bcIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            // The ID is sent alongside the playlist so receivers can match the
                            // result to their request.
                            bcIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(bcIntent);
                        }
                        // Saving runs after the expanded broadcast, so the status moves on from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, overridePlaylistID);
                    }
                } else {
                    // No template playlist in the intent: ERROR_EXPANDING with neither filename
                    // nor ID in the broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the input is checked, so onDestroy leaves the serializer
                // running from this point on.
                setStatus(PlaylistStatus.SAVING);
                final Playlist overridePlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(overridePlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Writes the playlist and broadcasts SAVED; a null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Log.d(TAG, "savePlaylist(), filename: " + filename);
        Log.d(TAG, "playlist: " + playlist);

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            Log.d(TAG, "Saving playlist to: \"" + filename + "\"");
            // Replaces any serializer left from an earlier request, so cancel and onDestroy act on
            // this save.
            playlistSerializer = new PlaylistSerializer(playlist);
            Log.d(TAG, "playlist ID = " + playlist.getId());
            Log.d(TAG, "mPlaylistSerializer ID = " + playlistSerializer.id);
            if (playlistSerializer != null) {
                try {
                    playlistSerializer.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Log.d(TAG, "broadcastSaved(), status: " + status);
                    Intent bcIntent = new Intent();
                    bcIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    bcIntent.addCategory(BROADCAST_EVENT_CATEGORY);
                    bcIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(bcIntent);
                    // Returns so the error tail below runs only on failure.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        // Reached for invalid input or when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the playlist only when the file loads and is fresh; otherwise null, with the status
     * set to NOT_FOUND, STALE or ERROR_LOADING, or left LOADING after a cancel.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs) {
        Log.d(TAG, "loadSavedPlaylist: " + '\"' + filename + '\"' + ", " + maxAgeMillisecs);
        Playlist playlist = null;
        Log.d(TAG, "Checking for playlist: " + filename);
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // Taken before load so the age is measured from when the request began, not from
                // when loading ended.
                final long start = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                // If the serializer reports cancelled or failed without throwing, the playlist
                // stays null. A cancel leaves the status LOADING; a failure sets ERROR_LOADING,
                // which is then what a NOT_LOADED broadcast carries.
                if (!playlistSerializer.isCancelled() && !playlistSerializer.isFailed()) {
                    Log.d(TAG, "mPlaylistSerializer ID = " + playlistSerializer.id);
                    // For example, with the default one-day limit of 86,400,000 ms, a file saved
                    // one hour earlier has age 3,600,000 and is fresh, one with age 90,000,000 is
                    // stale, and a timestamp later than start gives a negative age, which is also
                    // stale.
                    final long age = start - playlistSerializer.timestamp;
                    // A non-positive max age accepts any saved playlist
                    if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
                        playlist = playlistSerializer.readPlaylist(this);
                        Log.d(TAG, "playlist ID = " + playlist.getId());
                        Log.d(TAG, "Playlist deemed fresh, age: "+ age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        Log.d(TAG, "Playlist deemed stale, age: "+ age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistSerializer.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last committed by setStatus, giving UNKNOWN when nothing is stored; valueOf
     * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            Log.d(TAG, "got Status from prefs: " + result);
        }
        return result;
    }

    /**
     * The helpers below read the shared preferences each time, so they reflect the latest
     * committed status, which may belong to a service that has already stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The field is set first, then commit() writes synchronously, so the stored status is in place
     * before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name()).commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers must call setStatus before this; filename and
     * playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Log.d(TAG, "broadcastError(), status: " + status);
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ERROR);
        bcIntent.addCategory(BROADCAST_EVENT_CATEGORY);
        bcIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcIntent);
    }

}
