/*
 * Runs each save intent on the IntentService's single worker thread, one at a time. It takes the
 * FILENAME and AUDIO_CACHE extras, serializes the listing with AudioCacheMap.writeTo through a
 * buffered stream on openFileOutput, and always ends with exactly one broadcast.
 */
package com.mivorio.dev27966.app213222;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache listing in AUDIO_CACHE to the app-private file FILENAME and answers with SAVED,
 * or ERROR when there is nothing to write or the write fails. Both carry FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	static final String BROADCAST_SAVED = "com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev27966.app213222.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent
				.getParcelableExtra("com.mivorio.dev27966.app213222.extra.AUDIO_CACHE");
		// Starts as ERROR and turns into SAVED only after close succeeds, so missing extras or any
		// IOException leave ERROR in place.
		String action = BROADCAST_ERROR;
		if (filename != null && filename.length() > 0 && cache != null) {
			DataOutputStream out = null;
			try {
				out = new DataOutputStream(new BufferedOutputStream(
						openFileOutput(filename, MODE_PRIVATE)));
				cache.writeTo(out);
				// Closing flushes the buffer, so flush failures count as write failures; setting
				// out to null afterwards keeps the finally block from closing the stream a second
				// time.
				out.close();
				out = null;
				action = BROADCAST_SAVED;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Intent i = new Intent(action);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed even when it was missing, so receivers can match the answer to
		// their request.
		i.putExtra("com.mivorio.dev27966.app213222.extra.FILENAME", filename);
		sendBroadcast(i);
	}
}
