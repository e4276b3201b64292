/*
 * Applies the saver service's SAVED, CANCELLED and ERROR broadcasts to the owning
 * AudioCacheService, acting only when the filename matches service.savingFilename set by
 * saveCache. Every matched outcome re-broadcasts the result, clears the saving flags and then
 * starts the load that requestLoad parked in pendingFilename. A failed or cancelled save therefore
 * still lets the switch to another cache go ahead.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService s) {
		super();
		service = s;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handle the different types of messages from Saver
		String action = intent.getAction();
		String filename;
		// successful save
		if ("com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFilename)) {
				service.broadcastSaved(filename);

				// Set saving to false
				service.saving = false;
				// Clearing savingFilename lets a later saveCache of the same file pass its
				// duplicate guard.
				service.savingFilename = "";

				// Start loading another cache?
				if (service.pendingFilename != null
						&& service.pendingFilename.length() > 0) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		}

		// cancelled save
		else if ("com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFilename)) {
				service.broadcastCancelled(filename);

				// Set saving to false
				service.saving = false;
				service.savingFilename = "";

				// Start loading another cache?
				if (service.pendingFilename != null
						&& service.pendingFilename.length() > 0) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		} // save error
		else if ("com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFilename)) {
				// Pass on the was-error message
				service.broadcastError();
				service.saving = false;
				service.savingFilename = "";

				// Start loading another cache?
				if (service.pendingFilename != null
						&& service.pendingFilename.length() > 0) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		}

	}

}
