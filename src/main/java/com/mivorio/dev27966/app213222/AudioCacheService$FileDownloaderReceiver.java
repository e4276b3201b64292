/*
 * Mirrors FileDownloader progress into the service's cache and forwards it as AudioCache
 * broadcasts. Each branch first requires a non-empty FROM_URI that the cache already contains, so
 * broadcasts for items the current cache does not hold are ignored. DOWNLOADING and DOWNLOADED
 * update the item's status and are re-broadcast with the target path. CANCELLED only changes the
 * status. ERROR sets the status and reports the downloader's message, or a generic error when none
 * was sent.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService s) {
		super();
		service = s;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String filePath, fromUri, errorMsg;
		String action = intent.getAction();
		// Send broadcast to update listeners that the file has
		// started downloading
		if ("com.mivorio.dev27966.app213222.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			fromUri = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.containsItem(fromUri)) {
				filePath = intent
						.getStringExtra("com.mivorio.dev27966.app213222.extra.TO_PATH");
				service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
				service.broadcastDownloading(fromUri, filePath);
			}
		}
		// Send broadcast to update listeners that the file has
		// downloaded
		if ("com.mivorio.dev27966.app213222.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			fromUri = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.containsItem(fromUri)) {
				filePath = intent
						.getStringExtra("com.mivorio.dev27966.app213222.extra.TO_PATH");
				service.cache.setExists(fromUri, true);
				service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				// AUTOPLAY is passed on from the downloader's intent and defaults to false when
				// absent.
				boolean autoplay = intent.getBooleanExtra(
						"com.mivorio.dev27966.app213222.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, filePath, autoplay);

			}
		} // cancelled
		else if ("com.mivorio.dev27966.app213222.FileDownloader.broadcast.CANCELLED".equals(action)) {
			fromUri = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.containsItem(fromUri)) {
				// This branch changes only the status and sends no broadcast of its own.
				service.cache.setStatus(fromUri, CacheState.CANCELLED);
			}
		} // download error broadcast
		else if ("com.mivorio.dev27966.app213222.FileDownloader.broadcast.ERROR".equals(action)) {
			fromUri = intent
					.getStringExtra("com.mivorio.dev27966.app213222.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.containsItem(fromUri)) {
				// Change status in the cache first
				service.cache.setStatus(fromUri, CacheState.ERROR);
				// Send the error notice
				errorMsg = intent
						.getStringExtra("com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE");
				if (errorMsg != null && errorMsg.length() > 0) {
					service.broadcastFileError(errorMsg);
				} else {
					service.broadcastError();
				}
			}
		}
	}

}
