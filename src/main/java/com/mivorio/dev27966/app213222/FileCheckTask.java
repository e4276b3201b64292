/*
 * Deletes one file on an AsyncTask worker thread and passes the outcome to ExistingFileHandler
 * from onPostExecute, on the main thread.
 */
package com.mivorio.dev27966.app213222;

import android.os.AsyncTask;

import java.io.File;

/**
 * Removes a cached file off the main thread, then tells its handler whether the file is gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
	private final ExistingFileHandler handler;

	FileCheckTask(ExistingFileHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File f = new File(paths[0]);
		// A file that was already gone also counts as removed; only paths[0] is read.
		return Boolean.valueOf(f.delete() || !f.exists());
	}

	@Override
	protected void onPostExecute(Boolean removed) {
		handler.onFileChecked(removed.booleanValue());
	}
}
