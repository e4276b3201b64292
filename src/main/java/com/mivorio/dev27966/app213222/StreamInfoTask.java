/*
 * AsyncTask that fetches a stream server's /7.html status page in doInBackground, removes the
 * HTML, splits the line into seven fields and builds a StreamInfo; any failure gives
 * StreamInfo.empty(). onPostExecute passes the result to the listener on the main thread, and
 * onCancelled clears the listener. Because it implements TaskCallback, a screen can keep it as a
 * TrackInfoTask and stop it with AsyncTask's cancel(boolean).
 */
package com.mivorio.dev27966.app213222;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast server off the main thread and passes it to the
 * listener, unless the task was cancelled. The server's /7.html page holds one line of seven
 * comma-separated fields: current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate and song title.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements TaskCallback {
	private StreamInfoListener listener;

	public StreamInfoTask(StreamInfoListener pListener) {
		this.listener = pListener;
	}

	/**
	 * Only the first URL is read. A null URL, an unreachable server or a page that does not hold
	 * the seven fields gives StreamInfo.empty().
	 */
	private static StreamInfo loadStreamInfo(String streamUrl) {
		if (streamUrl == null || streamUrl.length() == 0) {
			return StreamInfo.empty();
		}
		try {
			// The status page sits at the server's root, whatever path the stream has.
			URL url = new URL(new URL(streamUrl), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				// A SHOUTcast server answers a client that is not a browser with the stream itself.
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				// Ten-second limits on connecting and reading stop a silent server from holding
				// the background thread without end.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// Any answer other than 200, such as a 404 from a server that is not SHOUTcast,
				// gives the empty result.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return StreamInfo.empty();
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					page.write(buffer, 0, read);
				}
				in.close();
				return parse(page.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return StreamInfo.empty();
	}

	/**
	 * The page's text without its markup, e.g. "3,1,5,32,4,128,Artist - Song". The song title is
	 * the rest of the line, so it may hold commas.
	 */
	private static StreamInfo parse(String page) {
		String text = Html.fromHtml(page).toString().trim();
		// The limit of 7 keeps everything after the sixth comma in the last field:
		// "3,1,5,32,4,128,A, B" gives the title "A, B".
		String[] fields = text.split(",", 7);
		// Text with fewer than six commas, such as an error page, is not a status line and gives
		// the empty result.
		if (fields.length < 7) {
			return StreamInfo.empty();
		}
		try {
			return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return StreamInfo.empty();
		}
	}

	@Override
	protected final StreamInfo doInBackground(String... params) {
		return loadStreamInfo(params[0]);
	}

	@Override
	protected final void onPostExecute(StreamInfo result) {
		// Checking isCancelled here also covers a cancel that arrives after doInBackground has
		// already finished.
		if (!isCancelled() && this.listener != null) {
			this.listener.onStreamInfo(result);
		}
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener means no callback can reach it after cancellation.
		this.listener = null;
	}
}
