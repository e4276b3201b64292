/*
 * Turns a filename extra into a broadcast on the IntentService's worker thread. It resolves the
 * name in app-private storage and parses it with AudioCacheMap.readFrom. A null cache is the only
 * signal of failure and decides which action is sent.
 */
package com.mivorio.dev27966.app213222;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache listing from the app-private file FILENAME and answers with LOADED carrying it
 * in AUDIO_CACHE. A file not written yet gives LOADED with a new, empty listing; a file that
 * cannot be read gives ERROR. Both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService {
	static final String BROADCAST_LOADED = "com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.LOADED";
	static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
		AudioCacheMap cache = null;
		// A null or empty name skips all reading, so cache stays null and ERROR is sent with a
		// null FILENAME extra.
		if (filename != null && filename.length() > 0) {
			File file = getFileStreamPath(filename);
			if (!file.exists()) {
				cache = new AudioCacheMap();
			} else {
				DataInputStream in = null;
				try {
					in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
					// An IOException here leaves cache null, which later selects ERROR.
					cache = AudioCacheMap.readFrom(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// in stays null when openFileInput throws, so only an opened stream is closed.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		Intent i = new Intent(cache != null ? BROADCAST_LOADED : BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
		// Receivers of ERROR get FILENAME alone.
		if (cache != null) {
			i.putExtra("com.mivorio.dev27966.app213222.extra.AUDIO_CACHE", cache);
		}
		sendBroadcast(i);
	}
}
