/*
 * Collects a playlist's fields and raw track list; build() then replaces each .m3u entry with the
 * tracks it lists and hands over the finished Playlist. state runs from PENDING to RUNNING, then
 * to FINISHED, FAILED or CANCELLED. It is volatile and checked between items and between lines.
 * finish() and cancel() are synchronized, so a cancel cannot slip between the last check and
 * FINISHED.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a Playlist from the four track resource arrays (files, titles, descriptions, types).
 * build() replaces each .m3u entry by the tracks it lists: read from the playlist's asset folder,
 * or from an http(s) URL. cancel() may be called from another thread while build() runs.
 */
public class PlaylistBuilder {
	/**
	 * Used for both connecting to and reading a remote .m3u, in milliseconds (15 s).
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private final Context context;
	/**
	 * One Playlist per builder; build() returns this same instance, not a copy.
	 */
	private final Playlist playlist = new Playlist();
	private volatile TaskState state = TaskState.PENDING;

	PlaylistBuilder(Context context) {
		this.context = context;
	}

	/**
	 * For a manager: the context reads .m3u entries from the assets.
	 */
	PlaylistBuilder(Context context, String id, String activityClassName) {
		this(context);
		playlist.id = id;
		playlist.activityClassName = activityClassName;
	}

	PlaylistBuilder setId(String id) {
		playlist.id = id;
		return this;
	}

	String getId() {
		return playlist.id;
	}

	PlaylistBuilder setActivityClassName(String activityClassName) {
		playlist.activityClassName = activityClassName;
		return this;
	}

	PlaylistBuilder setTitle(String title) {
		playlist.title = title;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		playlist.description = description;
		return this;
	}

	PlaylistBuilder setImage(String image) {
		playlist.image = image;
		return this;
	}

	PlaylistBuilder setName(String name) {
		playlist.name = name;
		return this;
	}

	PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		playlist.expandMode = expandMode;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		playlist.setPlayOrder(playOrder);
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		playlist.setRepeatMode(repeatMode);
		return this;
	}

	PlaylistBuilder setAutoPlay(boolean autoPlay) {
		playlist.autoPlay = autoPlay;
		return this;
	}

	PlaylistBuilder setTracks(List<AudioItem> tracks) {
		playlist.items.clear();
		// Replaces the earlier tracks instead of appending to them as addTracks does.
		playlist.items.addAll(tracks);
		return this;
	}

	PlaylistBuilder setTrackResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
	}

	/**
	 * One track per file; a missing title or description is left empty.
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		// files sets the count: trackTypes needs an entry for each file, while shorter titles or
		// descriptions give "" through valueAt.
		for (int i = 0; i < files.length; i++) {
			playlist.items.add(new AudioItem(files[i], valueAt(titles, i), valueAt(descriptions, i),
					TrackType.fromCode(trackTypes[i])));
		}
		return this;
	}

	private static String valueAt(String[] values, int index) {
		return (index < values.length) ? values[index] : "";
	}

	/**
	 * Returns null when an .m3u entry cannot be read or when cancelled.
	 */
	Playlist build() {
		// A cancel before the build starts wins, and the items stay unexpanded.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		// Expanded tracks collect in a new list, so a failed or cancelled build leaves
		// playlist.items as they were.
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			for (AudioItem item : playlist.items) {
				if (item.getTrackType() == TrackType.M3U_PLAYLIST) {
					readM3u(item.getUri(), tracks);
				} else {
					tracks.add(item);
				}
				// Cancel is checked after each item, and readM3u also stops reading on cancel, so
				// a long remote list ends early.
				if (state == TaskState.CANCELLED) {
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		playlist.items.clear();
		playlist.items.addAll(tracks);
		// Shuffled only once the items are final, so shuffleOrder matches the expanded count;
		// currentIndex is still -1 here, so no track is moved to the front.
		if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		// finish() returns false only if cancel() ran after the loop's last check.
		return finish() ? playlist : null;
	}

	/**
	 * Ends a running build unless it was cancelled meanwhile.
	 */
	private synchronized boolean finish() {
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
		return state == TaskState.FINISHED;
	}

	/**
	 * Adds a track for each line of the list that is not empty or a '#' comment: an http(s) URL
	 * is a remote file, anything else a file in the playlist's asset folder. A track's title is
	 * its file name.
	 */
	private void readM3u(String location, List<AudioItem> tracks) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		// Remote lists are fetched with the timeouts above; any other location is an asset.
		if (isUrl(location)) {
			connection = (HttpURLConnection) new URL(location).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + location);
			}
			in = connection.getInputStream();
		} else {
			if (context == null) {
				throw new IOException("No context to read the asset " + location);
			}
			in = context.getAssets().open(playlist.getSourceFolder() + "/" + location);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while (((line = reader.readLine()) != null) && (state != TaskState.CANCELLED)) {
				line = line.trim();
				if ((line.length() > 0) && !line.startsWith("#")) {
					String fileName = line.substring(line.lastIndexOf('/') + 1);
					tracks.add(new AudioItem(line, fileName, "",
							isUrl(line) ? TrackType.REMOTE_FILE : TrackType.ASSET));
				}
			}
		} finally {
			// Closes the stream and, for a remote list, disconnects, whether reading ended, failed
			// or was cancelled.
			reader.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static boolean isUrl(String location) {
		return location.startsWith("http://") || location.startsWith("https://");
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Stops a pending or running build; a finished or failed one stays as it is.
	 */
	synchronized void cancel() {
		// Synchronized with finish(), so exactly one of the two decides the end state.
		if ((state == TaskState.PENDING) || (state == TaskState.RUNNING)) {
			state = TaskState.CANCELLED;
		}
	}
}
