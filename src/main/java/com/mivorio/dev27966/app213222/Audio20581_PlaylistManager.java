/*
 * Runs playlist load, expand and save requests off the main thread, and reports every outcome back
 * to the app with a broadcast. Each request arrives as an Intent, and its action picks the branch
 * in onHandleIntent. A cancel action is instead handled in onStartCommand, before queuing, so it
 * can flag the current serializer or builder while an earlier request is still running. The
 * volatile fields cancelled, serializer, builder and status are shared between that calling thread
 * and the worker thread. Every phase change goes through setStatus, which also stores the status
 * name in private shared preferences so the static getStatus helpers can read it from other
 * components.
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
 * An {@link IntentService} subclass for handling Playlists in a service on a separate handler
 * thread for background processing.
 */

public class Audio20581_PlaylistManager extends IntentService {

    /**
     * Name of the private preferences file and key that hold the last status; setStatus writes
     * them and getStatus reads them, so both must use the same pair.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Intent actions this service accepts; LOAD, EXPAND and SAVE do their work in onHandleIntent,
     * while CANCEL acts in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent back with Intent.CATEGORY_DEFAULT; ERROR covers failed and cancelled
     * work of all three kinds, and the status name in the STATUS extra tells them apart.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_NOT_LOADED = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev27966.app213222.Audio20581.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys; the public ones also appear on outgoing broadcasts, so receivers can read the
     * status, playlist, filename and playlist ID.
     */
    public static final String PLAYLIST_MANAGER_STATUS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_MANAGER_MAX_AGE_MILLISECS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_MANAGER_FILES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLIST_MANAGER_TITLES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PLAYLIST_MANAGER_TRACK_TYPES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING = "com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_MANAGER_PLAYLIST = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST";
    public static final String PLAYLIST_MANAGER_FILENAME = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME";
    public static final String PLAYLIST_MANAGER_PLAYLIST_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Set on the thread that calls onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class clears it, so every later load or expand handled by this instance
     * reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Latest serializer and builder, replaced by each load or save and by each expand; they are
     * kept in fields so onStartCommand and onDestroy can cancel them from another thread.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * In-memory copy of the status that setStatus also persists; it starts as UNKNOWN until the
     * first request sets it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /** Log message reference constants */
    private static final String ACTION = "onStartCommand() - action: ";
    private static final String PLAYLIST_ID = "playlist ID = ";
    private static final String PLAYLIST_BUILDER_ID = "mPlaylistBuilder ID = ";
    private static final String SERIALIZER_ID = "mPlaylistSerializer ID = ";


    /**
     * Construct a Playlist Manager.
     */
    public Audio20581_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Audio20581_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent is queued, so a cancel takes effect even while
        // onHandleIntent is still busy with an earlier intent.
        if (intent != null) {
            String action = intent.getAction();
            if (BuildConfig.DEBUG) Log.d(ACTION, action);
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    // The serializer is cancelled by setting its state field directly, while the
                    // builder is cancelled through its cancel() method.
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        // The superclass queues every intent for onHandleIntent, CANCEL included, where that
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (BuildConfig.DEBUG) Log.d("onHandleIntent() - action: ", action);
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(PLAYLIST_MANAGER_FILENAME);
                // When the caller gives no max age, AlarmManager.INTERVAL_DAY (one day in
                // milliseconds) is used.
                long maxAgeMillisecs = intent.getLongExtra(PLAYLIST_MANAGER_MAX_AGE_MILLISECS,
                        AlarmManager.INTERVAL_DAY);
                // A null or empty filename ends the load with ERROR_LOADING before any serializer
                // is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (BuildConfig.DEBUG) {
                        Log.d("handleLoading: ", '\"' + filename + '\"'
                                + ", " + maxAgeMillisecs
                                + ", mCancelled: " + cancelled);
                    }
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading finishes, so a cancel that arrives
                    // mid-load turns even a successfully read playlist into a CANCELLED_LOADING
                    // error. The builder test can also match a builder left over from an earlier
                    // expand.
                    if (cancelled || serializer != null && serializer.isCancelled()
                            || builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null result covers the STALE, NOT_FOUND and ERROR_LOADING statuses set
                        // by loadSavedPlaylist; broadcastNotLoaded forwards that status so
                        // receivers can tell the cases apart.
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        } else {
                            broadcastNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra(PLAYLIST_MANAGER_PLAYLIST);
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();
                    // Missing resource IDs default to 0 and are passed unchanged to
                    // Resources.getStringArray inside expandPlaylist.
                    int filesResourceId = intent.getIntExtra(PLAYLIST_MANAGER_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(PLAYLIST_MANAGER_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(
                            PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(
                            PLAYLIST_MANAGER_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PLAYLIST_MANAGER_FILENAME);
                    // Saving after expansion needs the flag set and a non-empty filename;
                    // savePlaylist itself turns a null filename into ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(filename))
                            && intent.getBooleanExtra(PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING, false);
                    if (BuildConfig.DEBUG) Log.d("handleExpanding: ", '\"' + filename + "\""
                            + ", mCancelled: " + cancelled);
                    Playlist expandedPlaylist = expandPlaylist(playlist, filesResourceId,
                            titlesResourceId, descriptionsResourceId, trackTypesResourceId);
                    // The checks run in this order so a cancel found before building is reported
                    // only once, a cancel during building wins over a null result, and only a
                    // non-null, uncancelled result counts as expanded.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // expandPlaylist found the cancel before building and has reported it.
                    } else if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // The EXPANDED broadcast goes out before the optional save, so receivers
                        // get the playlist even if saving then fails; the save sends its own SAVED
                        // or ERROR broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The playlist and filename are not checked here; savePlaylist validates both and
                // reports ERROR_SAVING itself.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(PLAYLIST_MANAGER_PLAYLIST);
                String filename = intent.getStringExtra(PLAYLIST_MANAGER_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, this action is handled in onStartCommand
            }
        }
    }


    @Override
    public void onDestroy() {
        // A serializer is left running while status is SAVING; in any other status, a pending or
        // running serializer is cancelled.
        if (status != PlaylistStatus.SAVING
                && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = TaskState.CANCELLED;
        }

        // The builder, unlike the serializer, is cancelled whatever the current status is.
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }


    /**
     * Returns the built playlist, or null when cancelled, when playlist is null or when resources
     * are unavailable. The four resource IDs name string arrays of files, titles, descriptions and
     * track types, which are passed together to addTracks.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId,
                                    int titlesResId, int descriptionsResId,
                                    int trackTypesResId) {
        Playlist expandedPlaylist = null;
        // This cancel check runs before any builder is created; it sets CANCELLED_EXPANDING and
        // broadcasts here, and the caller detects that through status.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
        } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {

                // Get the Expanded Playlist Builder
                builder = new PlaylistBuilder(this, playlist.getId(), playlist.getActivityClassName());
                if (builder != null) {

                    // Get the Playlist Expander arrays...
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);


                    // The title, existing tracks, description and image are copied from the input
                    // playlist; the tracks from the resource arrays are added after them, and
                    // build() yields the result.
                    expandedPlaylist = builder.setTitle(playlist.getTitle())
                            .setTracks(playlist.getTracks())
                            .setDescription(playlist.getDescription())
                            .setImage(playlist.getImage())
                            .addTracks(files, titles, descriptions, trackTypes)
                            .build();
                    if (BuildConfig.DEBUG) {
                        Log.d(PLAYLIST_ID,
                                playlist.getId() + ", " + "activityClassName = " + playlist.getActivityClassName());
                        Log.d(PLAYLIST_BUILDER_ID, builder.getId());
                        Log.d(PLAYLIST_ID, (expandedPlaylist == null ? null : expandedPlaylist.getId())
                                + ", " + "activityClassName = " + playlist.getActivityClassName());
                    }
                }
            }
        }
        return expandedPlaylist;
    }


    /**
     * Reports its own outcome: ERROR_SAVING for a null playlist, a null or empty filename, or an
     * IOException from save; otherwise SAVED, with the filename broadcast.
     */
    private void savePlaylist(Playlist inputPlaylist, String saveAsFilename) {
        if (BuildConfig.DEBUG) Log.d("savePlaylist()", ", filename: " + saveAsFilename);
        if (BuildConfig.DEBUG) Log.d("", "playlist: " + inputPlaylist);
        if (inputPlaylist == null || saveAsFilename == null || "".equals(saveAsFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveAsFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            if (BuildConfig.DEBUG) Log.d("", "Saving playlist to: " + '\"' + saveAsFilename + '\"');
            // The serializer is stored in the shared field so onDestroy and a cancel can reach it;
            // onDestroy leaves it alone while status is SAVING.
            serializer = new PlaylistSerializer(inputPlaylist);
            if (BuildConfig.DEBUG) {
                Log.d("", PLAYLIST_ID + inputPlaylist.getId());
                Log.d("", SERIALIZER_ID + serializer.id);
            }
            if (serializer != null) {
                try {
                    serializer.save(this, saveAsFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(saveAsFilename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(saveAsFilename, null);
                }
            }
        }
    }


    /**
     * Returns a playlist only when the file loads without cancel or failure and is fresh. Status
     * ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING on cancel.
     */
    private Playlist loadSavedPlaylist(String loadFilename, long maxAgeMillisecs) {
        if (BuildConfig.DEBUG) {
            Log.d("loadSavedPlaylist: ", '\"' + loadFilename + '\"'
                    + ", " + maxAgeMillisecs);
        }
        Playlist playlist = null;
        if (BuildConfig.DEBUG) Log.d("", "Checking for playlist: " + loadFilename);
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The time is taken before loading, so the time spent reading the file is not
                // added to the age.
                long now = System.currentTimeMillis();
                serializer.load(this, loadFilename);
                // A cancelled or failed serializer returns null. A cancel leaves status at LOADING
                // and the caller reports it as cancelled; a failure is not loaded with ERROR_LOADING.
                if (serializer.isCancelled() || serializer.isFailed()) {
                    if (serializer.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    if (BuildConfig.DEBUG) Log.d("", SERIALIZER_ID + serializer.id);
                    // With the default max age of 86,400,000 ms, a timestamp two hours old gives
                    // an age of 7,200,000, which is fresh. One 25 hours old gives 90,000,000,
                    // which is STALE. A timestamp in the future gives a negative age and is also
                    // stale. A max age of 0 or less turns the check off.
                    long age = now - serializer.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        if (BuildConfig.DEBUG) Log.d("",
                                "Playlist deemed stale, age: " + age + "ms"
                                        + ", rejected: " + loadFilename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // readPlaylist is only called on the fresh path, so a stale file yields
                        // null.
                        playlist = serializer.readPlaylist(this);
                        if (BuildConfig.DEBUG) Log.d("", PLAYLIST_ID + playlist.getId());
                        if (BuildConfig.DEBUG) Log.d("",
                                "Playlist deemed fresh, age: " + age + "ms"
                                        + ", loaded: " + loadFilename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + loadFilename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * The loaded broadcast carries the playlist and filename but no status extra; a null playlist
     * sends nothing.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (BuildConfig.DEBUG) Log.d("broadcastLoaded(), status: ", status.name());
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST, playlist);
            broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        }
    }


    /**
     * Sent when loading returned null; it carries the current status name so receivers can
     * separate stale, missing and failed files.
     */
    private void broadcastNotLoaded(String filename) {
        if (BuildConfig.DEBUG) Log.d("broadcastNotLoaded(), status: ", status.name());
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PLAYLIST_MANAGER_STATUS, status.name());
        broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }


    /**
     * The expanded broadcast carries the playlist and its ID; a null playlist sends nothing.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (BuildConfig.DEBUG) Log.d("broadcastExpanded(), status: ", status.name());
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST, playlist);
            broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcastIntent);
        }
    }


    /**
     * The saved broadcast carries only the filename.
     */
    private void broadcastSaved(String filename) {
        if (BuildConfig.DEBUG) Log.d("broadcastSaved(), status: ", status.name());
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }


    /**
     * The current status name is always included; filename and playlist ID are added only when
     * non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        if (BuildConfig.DEBUG) Log.d("broadcastError(), status: ", status.name());
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PLAYLIST_MANAGER_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(PLAYLIST_MANAGER_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    /**
     * commit() writes synchronously on the worker thread, so the stored status is in place before
     * any broadcast that follows the call.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_KEY_STATUS, playlistStatus.name());
                editor.commit();
            }
        }
    }


    /**
     * Reads the persisted status from any component's context; it returns UNKNOWN when no status
     * has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFERENCES_KEY_STATUS)) {
            String statusString = preferences.getString(PREFERENCES_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusString);
            if (BuildConfig.DEBUG) Log.d("got Status from prefs: ", "" + playlistStatus);
        }
        return playlistStatus;
    }


    /**
     * True only while an expand is in progress, judged by the persisted status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audio20581_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }


    /**
     * Reports LOADING or EXPANDING from the persisted status; a finished or failed request no
     * longer matches.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audio20581_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }


    /**
     * Reports SAVING or EXPANDING from the persisted status, for example to check whether the
     * playlist may still change or be written.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audio20581_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

}
