/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * by broadcast. onHandleIntent dispatches on the action. LOAD goes through loadSavedPlaylist and a
 * PlaylistSerializer. EXPAND builds a playlist with PlaylistBuilder from four string-array
 * resources and may then call savePlaylist. SAVE calls savePlaylist directly. Every step records a
 * PlaylistStatus both in mStatus and in shared preferences, so other components can query it
 * through the static helpers, and the error and not-loaded broadcasts carry it. CANCEL is acted on
 * in onStartCommand on the main thread, which flags the active serializer and builder before
 * stopping the service.
 */
package com.mivorio.dev27966.app213222;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio20577_PlaylistManager extends IntentService {

    private static final String ACTION_CANCEL = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.SAVE";

    static final String EXTRA_PLAYLIST = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev27966.app213222.PlaylistManager.extra.STATUS";

    private static final String INTENT_CATEGORY = Intent.CATEGORY_DEFAULT;
    private static final String BCAST_ERROR = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.ERROR";
    static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String PREFS_NAME = "com.mivorio.dev27966.app213222.Audio20577.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; this fits in an int, so the int multiplication
     * does not overflow. It is used when a LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;

    private final static String TAG = "PlaylistManager";

    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile.
     */
    private volatile boolean mCancelled;
    /**
     * Last status passed to setStatus; the error and not-loaded broadcasts copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * The builder and serializer of the current request are kept in fields so onStartCommand and
     * onDestroy, running on another thread, can cancel them mid-task.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;
    private volatile PlaylistSerializer mPlaylistSerializer;

    public Audio20577_PlaylistManager() {
        super("Audio20577_PlaylistManager");
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both helpers report true
     * during an expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored name must match a
     * PlaylistStatus constant, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit() writes synchronously, so the stored status is in place before the worker moves on
     * to its next step or broadcast.
     */
    private void setStatus(final PlaylistStatus status) {
        mStatus = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The serializer is flagged cancelled only when the status is not SAVING, so a save
        // already under way is left to finish. A running or pending builder is cancelled in any
        // case.
        if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null
                && (mPlaylistSerializer.isRunning() || mPlaylistSerializer.isPending())) {
            mPlaylistSerializer.state = TaskState.CANCELLED;
        }
        if (mPlaylistBuilder != null && (mPlaylistBuilder.isRunning() || mPlaylistBuilder.isPending())) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * This method is invoked on the worker thread with a request to process. 
     * Note - Only one Intent is processed at a time, but the processing happens 
     * on a worker thread that runs independently from other application logic. 
     * So, if this code takes a long time, it will hold up other requests to the 
     * same IntentService, but it will not hold up anything else. When all requests 
     * have been handled, the IntentService stops itself.
     * 
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only on the EXPAND path; it decides whether savePlaylist runs after a successful
        // expand.
        boolean saveAfterExpanding = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (filename != null && !"".equals(filename)) {
                    Playlist inputPlaylist = loadSavedPlaylist(filename, maxAgeInMillis);
                    // Cancellation wins over a successful load. Even if a playlist was read, a
                    // cancel flag on the service, serializer or builder turns the result into
                    // CANCELLED_LOADING. mPlaylistBuilder may still hold the builder from an
                    // earlier EXPAND request.
                    if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                            || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else  if (inputPlaylist != null) {
                        broadcastLoaded(inputPlaylist, filename);
                    } else {
                        // Reached for outcomes such as STALE, NOT_FOUND or ERROR_LOADING; the
                        // broadcast carries that status so receivers can tell them apart.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    // A null or empty filename fails before any serializer is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
                final Playlist inputPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (inputPlaylist != null) {
                    String playlistId = inputPlaylist.getId();
                    // A missing ID stays 0, which getStringArray cannot resolve, so it throws
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    Playlist expandedPlaylist = null;
                    // Saving after expanding needs the flag and a non-empty filename. A null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                	    saveAfterExpanding = true;
                    }
                    // A cancel that arrived before building starts ends the request here, without
                    // creating a builder.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                        return;
                    }
                    else {
                        if (inputPlaylist != null) {
                        	Resources res = getResources();
                        	if (res != null) {
                        		// The builder is stored in the field before build() runs, so a
                        		// CANCEL handled on the main thread can reach it while it works.
                        		mPlaylistBuilder = new PlaylistBuilder(this, inputPlaylist.getId(), inputPlaylist.getActivityClassName());
                        		if (mPlaylistBuilder != null) {
                        			String files[] = res.getStringArray(filesResId);
                        			String titles[] = res.getStringArray(titlesResId);
                        			String descriptions[] = res.getStringArray(descriptionsResId);
                        			String trackTypes[] = res.getStringArray(trackTypesResId);
		                            // The four arrays are passed side by side to addTracks; the
		                            // title, description, image and expand mode are copied from
		                            // the incoming playlist.
		                            expandedPlaylist = mPlaylistBuilder
		                                    .setTitle(inputPlaylist.getTitle())
		                                    .setDescription(inputPlaylist.getDescription())
		                                    .setImage(inputPlaylist.getImage())
		                                    .setExpandMode(inputPlaylist.getExpandMode())
		                                    .addTracks(files, titles, descriptions, trackTypes)
		                                    .build();
                        		}
                        	}
                        }
                    }
                    // A cancelled builder is reported as CANCELLED_EXPANDING. A null builder means
                    // the resources were unavailable, and it falls through to ERROR_EXPANDING
                    // because expandedPlaylist stays null.
                    if (mPlaylistBuilder == null || !mPlaylistBuilder.isCancelled()) {
                    	if (expandedPlaylist != null) {
                            // EXPANDED is set and broadcast before the optional save, which then
                            // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                    		broadcastExpanded(expandedPlaylist);
                    		if (saveAfterExpanding) {
                    			savePlaylist(expandedPlaylist, filename);
                    		}
                    	}
                    	else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                    		broadcastError(null, playlistId);
                    	}
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// Null extras are not checked here; savePlaylist reports them as ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
                final Playlist inputPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(inputPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
             if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // Stops the service, which triggers onDestroy and its own cancellation of the
                // builder and serializer.
                stopSelf();
           }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads a saved playlist, rejecting it if it is older than maxAgeInMillis (when positive).
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAgeInMillis) {
        Playlist inputPlaylist = null;
        // A new serializer per load replaces any earlier one in the field, so cancellation always
        // targets the current request.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // The time is taken before load() runs, so the time spent reading does not count
                // toward the file's age.
                long nowInMillis = System.currentTimeMillis();
                mPlaylistSerializer.load(this, filename);
                // If the serializer was cancelled or failed during open, null is returned. A cancel
                // leaves the status LOADING; a failure sets ERROR_LOADING.
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed()) {
                    // Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
                    // now, the age exceeds the limit and the result is STALE. A timestamp in the
                    // future gives a negative age, which is also STALE. A max age of 0 or less
                    // turns the check off.
                    long ageInMillis = nowInMillis - mPlaylistSerializer.timestamp;
                    if (maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        inputPlaylist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (mPlaylistSerializer.isFailed()) {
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
        return inputPlaylist;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        // Null or empty input sets ERROR_SAVING; on the SAVE action, the filename extra is echoed
        // back in the error broadcast when it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // Needed on the EXPAND path, where the status is EXPANDED at this point. SAVING also
            // stops onDestroy from cancelling the serializer during the write.
            setStatus(PlaylistStatus.SAVING);
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (mPlaylistSerializer != null) {
                try {
                    mPlaylistSerializer.save(this, filename);
                    // SAVED is set only after save() returns without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * A null playlist sends no broadcast at all.
     */
    private void broadcastLoaded(Playlist inputPlaylist, final String filename) {
        if (inputPlaylist != null) {
	        Intent intent = new Intent();
	        intent.setAction(BCAST_PLAYLIST_LOADED);
	        intent.addCategory(INTENT_CATEGORY);
	        intent.putExtra(EXTRA_PLAYLIST, inputPlaylist);
	        intent.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(intent);
        }
	}

    /**
     * Carries the status that explains why nothing was loaded, together with the requested
     * filename.
     */
    private void broadcastNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(INTENT_CATEGORY);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts the current status as an error; filename and playlistId are added when not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(INTENT_CATEGORY);
        // The status comes from mStatus, so callers set the failing status before calling this
        // method.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(INTENT_CATEGORY);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * The playlist id is added as a separate extra, so receivers can match the result without
     * unpacking the parcelable.
     */
    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
	        Intent intent = new Intent();
	        intent.setAction(BCAST_PLAYLIST_EXPANDED);
	        intent.addCategory(INTENT_CATEGORY);
	        intent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
	        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
	        sendBroadcast(intent);
        }
    }
	
}
