/*
 * Shares one download's cancel flag between threads and forwards the worker's progress for fromUri
 * to its FileDownloader as a broadcast.
 */
package com.mivorio.dev27966.app213222;

/**
 * One running download of FileDownloader. FileDownloader sets cancelled from the main thread;
 * Downloader polls it on the worker thread and reports progress here.
 */
final class DownloadTask {
	final FileDownloader owner;
	final String fromUri;
	/**
	 * Volatile, so the worker loop sees a cancel written on the main thread without locking.
	 */
	volatile boolean cancelled;

	DownloadTask(FileDownloader owner, String fromUri) {
		this.owner = owner;
		this.fromUri = fromUri;
	}

	/**
	 * @param totalBytes the length the server announced, or -1 when it gave none
	 */
	void onProgress(long bytes, long totalBytes) {
		owner.sendProgressBroadcast(fromUri, bytes, totalBytes);
	}
}
