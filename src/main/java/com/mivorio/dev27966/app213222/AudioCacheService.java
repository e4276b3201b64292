/*
 * Runs an Android service that owns an in-memory audio cache listing. It works with three worker
 * services: AudioCacheLoader reads the listing file, AudioCacheSaver writes it and FileDownloader
 * fetches items. The service learns their results through the three receivers registered in
 * onCreate. Start intents are dispatched in onStartCommand to saveCache, loadCache, download and
 * deleteItem, and onBind hands out a ServiceBinder wrapping this service. The fields saving,
 * savingFilename, loading, loadingFilename, pendingFilename and loadedFilename are shared with the
 * receivers. They form a handshake where switching caches saves the loaded one first and loads the
 * pending one once that save ends.
 */
package com.mivorio.dev27966.app213222;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	final private Handler handler = new Handler();
	/**
	 * Holds the current listing: it starts as an AudioCacheMap, is replaced by the loader receiver
	 * on each successful load and is null after onDestroy, which is why the delegating methods
	 * check it. saveCache casts it to AudioCacheMap to parcel it, so it must stay that type.
	 */
	AudioCacheStore cache;
	/**
	 * savingFilename names the save in flight; saveCache sets it and the saver receiver clears it
	 * when a result for that file arrives.
	 */
	String savingFilename;
	boolean saving, loading;
	/**
	 * Names the load in flight; the loader receiver matches results against it.
	 */
	String loadingFilename;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	CacheListener listener;

	/**
	 * Holds a load requested while another cache was loaded, waiting for that cache's save to end;
	 * loadedFilename is the file behind the current listing, empty until the first successful
	 * load.
	 */
	String pendingFilename = "";
	String loadedFilename = "";

	public AudioCacheService() {
		super();
		cache = new AudioCacheMap();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// AudioCacheMap.emptyCache is a static instance, so it is replaced by a fresh map rather
		// than given this service's listener.
		if (cache == null || cache == AudioCacheMap.emptyCache) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new LoaderCacheListener(this));

		// Register broadcast receivers
		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter(
					"com.mivorio.dev27966.app213222.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev27966.app213222.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.mivorio.dev27966.app213222.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev27966.app213222.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, downloaderFilter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter saverFilter = new IntentFilter(
					"com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);
				saving = false;
				savingFilename = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter loaderFilter = new IntentFilter(
					"com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderFilter);
				loading = false;
				loadingFilename = "";
			}
		}

	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// From API level 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps away from these receivers, while older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Unregister broadcast receivers
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Resetting savingFilename here lets the final saveCache below pass its duplicate
			// guard even if a save of the loaded file was still running.
			savingFilename = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFilename = "";
		}

		// Save listing
		saveCache(loadedFilename);

		// After the listener is detached and cache nulled, the delegating getters return their
		// empty defaults.
		if (cache != null) {
			cache.setListener(null);
		}
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean overwriting;
		String action;
		String filename, fromUri;

		action = intent.getAction();

		// Requests are matched on their action and an unknown action does nothing;
		// START_NOT_STICKY means the system does not restart the service after killing it unless
		// start requests are pending.
		if (action.equals("com.mivorio.dev27966.app213222.AudioCache.action.START")) {
			// Nothing to do: just let the service start
		} else if (action.equals("com.mivorio.dev27966.app213222.AudioCache.action.SAVE_CACHE")) {
			filename = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			// A missing or empty FILENAME falls back to the app's default cache file, the same one
			// used for loading.
			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev27966.app213222_cache.dat";
			}
			saveCache(filename);
		} else if (action.equals("com.mivorio.dev27966.app213222.AudioCache.action.LOAD_CACHE")) {
			filename = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev27966.app213222_cache.dat";
			}
			loadCache(filename);
		} else if (action.equals("com.mivorio.dev27966.app213222.AudioCache.action.SET_ITEM")) {
			// Nothing to do

		} else if (action.equals("com.mivorio.dev27966.app213222.AudioCache.action.DOWNLOAD")) {
			fromUri = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FROM_URI");
			// OVERWRITE and AUTOPLAY default to false when the sender leaves them out.
			overwriting = intent.getBooleanExtra(
					"com.mivorio.dev27966.app213222.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra(
					"com.mivorio.dev27966.app213222.extra.AUTOPLAY", false);
			this.download(fromUri, overwriting, autoplay);

		} else if (action.equals("com.mivorio.dev27966.app213222.AudioCache.action.DELETE")) {

			fromUri = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FROM_URI");

			this.deleteItem(fromUri);
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Save cache listing to a file
	 */
	private void saveCache(String filename) {
		// Drops an empty filename, a missing cache and a second save of the file already being
		// saved; two SAVE_CACHE requests for a.dat in a row start the saver once, until the saver
		// receiver clears savingFilename.
		if (filename != null && filename.length() > 0 && cache != null
				&& !filename.equals(savingFilename)) {
			Intent i = new Intent(this, AudioCacheSaver.class);
			i.putExtra("com.mivorio.dev27966.app213222.extra.AUDIO_CACHE",
					(AudioCacheMap) cache);
			i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
			// The flags are set before startService so the saver receiver can match the file when
			// its result comes back.
			saving = true;
			savingFilename = filename;
			startService(i);
		}
	}

	/*
	 * Load cache data from a file and assign it to "cache" @param String
	 * filename The file to load containing the cached data
	 */
	final void loadCache(String filename) {
		// Uses the same guard as saveCache, keyed on loadingFilename; the non-null cache check
		// means nothing loads after onDestroy.
		if (filename != null && filename.length() > 0 && cache != null
				&& !filename.equals(loadingFilename)) {
			Intent i = new Intent(this, AudioCacheLoader.class);
			i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
			loading = true;
			loadingFilename = filename;
			startService(i);
			if (filename.equals(pendingFilename)) {
				pendingFilename = "";
			}
		}
	}

	/**
	 * Ask the Audio Cache service to load a cache. If the currently loaded
	 * cache has to be replaced, it is saved first
	 * 
	 * @param filename
	 *            The cache filename to load
	 */
	public final void requestLoad(String filename) {
		// There are three cases. With nothing loaded yet, the file loads at once. With another
		// file loaded, the request is parked in pendingFilename and the loaded file is saved
		// first; for example, with a.dat loaded, requestLoad("b.dat") saves a.dat and the saver
		// receiver then loads b.dat. With the same file already loaded, any parked request is
		// dropped.
		if (filename != null && filename.length() > 0) {
			if (loadedFilename == null || loadedFilename.length() == 0) {
				loadCache(filename);
			} else {
				if (!filename.equals(loadedFilename)) {
					pendingFilename = filename;
					saveCache(loadedFilename);
				} else {
					pendingFilename = "";
				}
			}
		}
	}

	/**
	 * Cancel a running download
	 * 
	 * @param fromUri
	 *            URL of the resource to cancel the downloader for
	 */
	public final void cancelDownload(String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			CacheState state = cache.getStatus(fromUri);
			// Only an item in DOWNLOADING state gets a cancel request, which is addressed to
			// FileDownloader through setClass; every other state is left alone.
			if (state != CacheState.QUEUED
					&& state == CacheState.DOWNLOADING) {
				// Ask the downloader to cancel it
				Intent i = new Intent("com.mivorio.dev27966.app213222.FileDownloader.action.CANCEL");
				i.setClass(this, FileDownloader.class);
				i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", fromUri);
				startService(i);
			}
		}
	}

	/**
	 * Delete an item from the cache
	 * 
	 * @param fromUri
	 *            the URL of the resource to delete
	 * @return whether the item was found in the cache
	 */
	public final boolean deleteItem(String fromUri) {
		String path;
		// Returns false when there is no cache, the URI is empty, storage is unavailable or the
		// item is not cached; otherwise true, even when the stored path is empty and nothing
		// changes.
		if (cache != null && fromUri != null && fromUri.length() > 0
				&& CacheSettings.isStorageAvailable() && cache.isCached(fromUri)) {
			// Check if the file exists
			path = cache.getPath(fromUri);
			if (path != null && path.length() > 0) {
				File f = new File(path);
				// A file still on disk is handed to FileCheckTask with an ExistingFileHandler for
				// its path; a file already gone only needs the listing corrected to not existing
				// and READY.
				if (f.exists()) {
					new FileCheckTask(new ExistingFileHandler(this, fromUri,
							path)).execute(path);
				} else {
					cache.setExists(fromUri, false);
					cache.setStatus(fromUri, CacheState.READY);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	final void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastLoaded(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastCancelled(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	/**
	 * The given text travels in the FILE extra; broadcastErrorMessage sends the same ERROR action
	 * with the text in ERROR_MESSAGE and the URI in FILE.
	 */
	final void broadcastFileError(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILE", filename);
		sendBroadcast(i);

	}

	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		String path;
		Intent i;
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// Unless overwrite is set, a cached item whose file is still on disk gets status READY
			// and an ALREADY_IN_CACHE broadcast with its path and autoplay flag, and no download;
			// if the file has vanished, the item is fetched again.
			if (!overwrite && cache.isCached(fromUri)) {
				// Check if the file exists
				path = cache.getPath(fromUri);
				File f = new File(path);
				if (f.exists()) {
					cache.setStatus(fromUri, CacheState.READY);
					i = new Intent();
					i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.ALREADY_IN_CACHE");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI",
							fromUri);
					i.putExtra("com.mivorio.dev27966.app213222.extra.TO_PATH", path);
					i.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY",
							autoplay);
					sendBroadcast(i);
					return true;
				}
			}
			// Download the item
			if (CacheSettings.isStorageAvailable()) {
				cache.setStatus(fromUri, CacheState.QUEUED);

				// Make sure the cache has a cache dir already set up
				File f = new File(cache.getCacheDirPath());
				f.mkdirs();

				// Set the path for this item
				path = cache.createPath(fromUri);
				cache.setFilePath(fromUri, path);

				// Send the intent to the Downloader
				i = new Intent(this, FileDownloader.class);
				i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", fromUri);
				i.putExtra("com.mivorio.dev27966.app213222.extra.TO_PATH",
						cache.getPath(fromUri));
				i.putExtra("com.mivorio.dev27966.app213222.extra.ACCEPT_HEADER", "audio/*");
				i.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY", autoplay);
				// The downloader is always told not to overwrite; the caller's overwrite flag only
				// decides whether the ALREADY_IN_CACHE shortcut above is skipped.
				i.putExtra("com.mivorio.dev27966.app213222.extra.OVERWRITE", false);
				ArrayList<String> unacceptableTypes = new ArrayList<String>();
				unacceptableTypes.add("text/html");
				i.putStringArrayListExtra(
						"com.mivorio.dev27966.app213222.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
				startService(i);
				return true;
			}
		}
		return false;
	}

	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE", errorMessage);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILE", fromUri);
		sendBroadcast(i);

	}

	final void broadcastDownloading(String fromUri, String path) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev27966.app213222.extra.TO_PATH", path);
		sendBroadcast(i);

	}

	/**
	 * The FILE extra is empty, so listeners get an error not tied to any file.
	 */
	final void broadcastError() {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILE", "");
		sendBroadcast(i);

	}

	/**
	 * status.name() sends the enum constant's name as a string, so receivers compare against
	 * CacheState names.
	 */
	final void broadcastStatusChange(String fromUri, CacheState status) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.STATUS", status.name());
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILE", fromUri);
		sendBroadcast(i);

	}

	final void broadcastDownloaded(String fromUri, String path, boolean autoplay) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev27966.app213222.extra.TO_PATH", path);
		i.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY", autoplay);
		sendBroadcast(i);

	}

	final void broadcastDeleted(String fromUri, String path) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev27966.app213222.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev27966.app213222.extra.TO_PATH", path);
		sendBroadcast(i);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when clients bind again after all of them
		// have unbound.
		return true;
	}

	@Override
	public final boolean containsItem(String fromUri) {
		// These AudioCacheStore methods forward to cache; once onDestroy has nulled it, they
		// return neutral defaults (false, an empty item or string, CacheState.NONE) or do nothing.
		return cache != null ? cache.containsItem(fromUri) : false;
	}

	@Override
	public final boolean isCached(String fromUri) {
		return cache != null ? cache.isCached(fromUri) : false;
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		return cache != null ? cache.getItem(fromUri) : CacheItem.emptyItem();
	}

	@Override
	public final CacheState getStatus(String fromUri) {
		return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public final String getPath(String fromUri) {
		return cache != null ? cache.getPath(fromUri) : "";
	}

	@Override
	public final String getAlias(String fromUri) {
		return cache != null ? cache.getAlias(fromUri) : "";
	}

	@Override
	public final void setProgress(String fromUri, int progress) {
		if (cache != null) {
			cache.setProgress(fromUri, progress);
		}
	}

	@Override
	public final void setProgressAndStatus(String fromUri, int progress,
			CacheState status) {
		if (cache != null) {
			cache.setProgressAndStatus(fromUri, progress, status);
		}
	}

	@Override
	public final void setStatus(String fromUri, CacheState status) {
		if (cache != null) {
			cache.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setFilePath(String fromUri, String filePath) {
		if (cache != null) {
			cache.setFilePath(fromUri, filePath);
		}
	}

	@Override
	public final void setExists(String fromUri, boolean exists) {
		if (cache != null) {
			cache.setExists(fromUri, exists);
		}
	}

	@Override
	public final String getCacheDirPath() {
		return cache != null ? cache.getCacheDirPath() : "";
	}

	@Override
	public final String createPath(String fromUri) {
		return cache != null ? cache.createPath(fromUri) : "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		// The listener is only stored here. The cache keeps the LoaderCacheListener set in
		// onCreate.
		this.listener = listener;
	}

}
