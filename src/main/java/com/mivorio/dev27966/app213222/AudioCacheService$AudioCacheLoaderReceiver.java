/*
 * Turns the loader service's LOADED, CANCELLED and ERROR broadcasts into changes to the owning
 * AudioCacheService's state and matching AudioCache broadcasts. A result is applied only when its
 * filename equals service.loadingFilename, which loadCache set, so results for a load the service
 * is not waiting on are dropped. After any applied result, loading is switched off.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends
		BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService s) {
		super();
		service = s;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String filename;
		// Handle the different types of messages from Loader
		String action = intent.getAction();
		// successful load
		if ("com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			// On success the received listing replaces service.cache, and loadedFilename records
			// the file it came from; onDestroy and requestLoad later save that file.
			if (filename != null && filename.equals(service.loadingFilename)) {
				service.loadedFilename = filename;
				service.cache = (AudioCacheMap) intent
						.getParcelableExtra("com.mivorio.dev27966.app213222.extra.AUDIO_CACHE");
				// Clearing a matching pending request stops the saver receiver from loading this
				// file again after the next save.
				if (filename.equals(service.pendingFilename)) {
					service.pendingFilename = "";
				}
				// Listen to changes to the cache
				service.cache.setListener(new LoaderCacheListener(this));

				// Send the LOADED broadcast
				service.broadcastLoaded(filename);

				// Turn off progress flags
				service.loading = false;
				service.loadingFilename = "";
			}
		}
		// cancelled load
		else if ("com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			// A cancelled load leaves service.cache and loadedFilename as they were, so the
			// previous listing stays in use.
			if (filename != null && filename.equals(service.loadingFilename)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFilename = "";
			}
		} // load error
		else if ("com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFilename)) {
				// Pass on the was-error message
				service.broadcastError();
				service.loading = false;
				service.loadingFilename = "";
			}
		}
	}

}
