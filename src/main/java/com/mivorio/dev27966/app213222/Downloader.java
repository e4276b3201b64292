/*
 * Streams one URL into a local file in fixed-size chunks. The HTTP status and content type are
 * checked before any file is opened, and the task's cancel flag is checked before each read.
 * Progress goes back through the task, throttled by PROGRESS_STEP. The target file is kept only
 * when the whole body was written.
 */
package com.mivorio.dev27966.app213222;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches one URL into a file for FileDownloader.
 */
final class Downloader {
	private static final int BUFFER_SIZE = 8192;
	/** Progress is reported at most once per this many bytes, and at the end. */
	private static final long PROGRESS_STEP = 64 * 1024;

	private Downloader() {
	}

	/**
	 * GETs fromUri with the given Accept header and writes the body to target. A response that is
	 * not 200 or whose content type is one of unacceptableTypes throws an IOException whose
	 * message names the problem, and no file is written. When the task is cancelled the download
	 * stops and the partial file is deleted.
	 */
	static void download(String fromUri, File target, String acceptHeader,
			Collection unacceptableTypes, DownloadTask task) throws IOException {
		// openConnection does not connect yet, so the Accept header can still be set;
		// getResponseCode below makes the request.
		URLConnection connection = new URL(fromUri).openConnection();
		if (acceptHeader != null && acceptHeader.length() > 0) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		try {
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				int code = http.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " " + http.getResponseMessage() + ": " + fromUri);
				}
			}
			String contentType = connection.getContentType();
			if (contentType != null && unacceptableTypes != null) {
				// Only the media type is compared, in lower case: "Audio/MPEG; charset=x" becomes
				// "audio/mpeg".
				String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
				for (Object type : unacceptableTypes) {
					if (type != null && mimeType.equals(type.toString().toLowerCase(Locale.US))) {
						throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
					}
				}
			}
			// getContentLength gives -1 when the server sends no length, and that -1 is passed on
			// as totalBytes.
			long total = connection.getContentLength();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			boolean complete = false;
			OutputStream out = null;
			try {
				out = new FileOutputStream(target);
				byte[] buffer = new byte[BUFFER_SIZE];
				long bytes = 0;
				long reported = 0;
				int n;
				while (!task.cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					bytes += n;
					// With full 8192-byte reads, a 200,000-byte body reports at 65,536, 131,072
					// and 196,608 bytes, then once more at 200,000 after the loop.
					if (bytes - reported >= PROGRESS_STEP) {
						task.onProgress(bytes, total);
						reported = bytes;
					}
				}
				// Closed here, before complete is set, so a failing close throws and the finally
				// block deletes the file; setting out to null prevents a second close.
				out.close();
				out = null;
				if (!task.cancelled) {
					task.onProgress(bytes, total);
					complete = true;
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
				if (!complete) {
					target.delete();
				}
			}
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
