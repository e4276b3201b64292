/*
 * Saves a playlist to a private app file and reads it back in two steps. The file holds a one-line
 * JSON header with the id and save time, then the whole playlist as JSON. load() reads only the
 * header and keeps the file name. readPlaylist() needs that name, so it must follow load() or
 * save() on the same instance; it skips the header and parses the rest. The state goes from
 * PENDING through RUNNING to FINISHED or FAILED, and finish() promotes only RUNNING, so a
 * CANCELLED set by another thread during the work is kept.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Saves a playlist as JSON in the app's files directory and reads it back. The first line of the
 * file is a header with the playlist's id and save time, so load() can judge a file's age before
 * readPlaylist() reads the rest. Another thread may set state to CANCELLED to stop a load.
 */
public class PlaylistSerializer {
	/**
	 * Volatile, so that a CANCELLED written by another thread is seen here and in finish().
	 */
	volatile TaskState state = TaskState.PENDING;
	String id;			// the playlist's id, from the playlist to save or from the loaded header
	long timestamp;		// when the file was saved, in System.currentTimeMillis() time
	private Playlist playlist;
	private String fileName;

	/**
	 * For loading.
	 */
	PlaylistSerializer() {
	}

	/**
	 * For saving the given playlist.
	 */
	PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
		this.id = playlist.getId();
	}

	/**
	 * Reads the header of the saved file: id and timestamp. A missing file throws
	 * FileNotFoundException; a header that is not valid JSON leaves the serializer failed.
	 */
	void load(Context context, String fileName) throws IOException {
		// A cancel before the load starts leaves the state CANCELLED, and nothing is opened or
		// read.
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		this.fileName = fileName;
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
		try {
			String line = reader.readLine();
			// An empty file gives a null first line. Parsing "" then throws JSONException, which
			// ends in FAILED rather than a NullPointerException.
			JSONObject header = new JSONObject(line == null ? "" : line);
			// getString and getLong throw JSONException when a key is missing, so a header without
			// id or timestamp also ends in FAILED.
			id = header.getString("id");
			timestamp = header.getLong("timestamp");
			// If another thread set CANCELLED while the header was being read, finish() leaves it
			// that way.
			finish();
		} catch (JSONException e) {
			// The JSON error is not rethrown, so a caller has to check isFailed() after load()
			// returns.
			e.printStackTrace();
			state = TaskState.FAILED;
		} finally {
			reader.close();
		}
	}

	/**
	 * Reads the playlist of the file that load() read the header of.
	 */
	Playlist readPlaylist(Context context) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
		try {
			// Drops the header line that load() already parsed, so that only the body reaches the
			// parser.
			reader.readLine();
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined again with '\n', so a body that spans several lines parses the
				// same as it was written.
				body.append(line).append('\n');
			}
			return fromJson(new JSONObject(body.toString()));
		} catch (JSONException | IllegalArgumentException e) {
			throw new IOException("Unreadable playlist in " + fileName, e);
		} finally {
			reader.close();
		}
	}

	/**
	 * Writes the header, stamped now, and the playlist.
	 */
	void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		this.fileName = fileName;
		// The time is taken once, so the header and the timestamp field always hold the same
		// value.
		timestamp = System.currentTimeMillis();
		Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
		try {
			JSONObject header = new JSONObject();
			header.put("id", id);
			header.put("timestamp", timestamp);
			// JSONObject.toString() without indentation holds no line breaks, so the header takes
			// exactly one line, which is what readPlaylist() relies on when it skips it.
			writer.write(header.toString());
			writer.write('\n');
			writer.write(toJson(playlist).toString());
			// finish() runs before the finally block closes and flushes the writer, so FINISHED
			// can be set even if that close then throws.
			finish();
		} catch (JSONException e) {
			// The state is marked FAILED and the error is still thrown, so the caller sees the
			// failure both ways.
			state = TaskState.FAILED;
			throw new IOException("Playlist not writable as JSON", e);
		} finally {
			writer.close();
		}
	}

	private synchronized void finish() {
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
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

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", playlist.getId());
		json.put("activityClassName", playlist.getActivityClassName());
		json.put("title", playlist.getTitle());
		json.put("description", playlist.getDescription());
		json.put("image", playlist.getImage());
		json.put("name", playlist.getName());
		// expandMode is written only when it is set, and fromJson reads it only when has() finds
		// it, so an unset mode comes back unset.
		if (playlist.getExpandMode() != null) {
			json.put("expandMode", playlist.getExpandMode().name());
		}
		json.put("autoPlay", playlist.getAutoPlay());
		json.put("playOrder", playlist.getPlayOrder().name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		JSONArray items = new JSONArray();
		// Each item's fields go into its own object. JSONObject.put with a null value leaves the
		// key out, so null fields are simply absent from the file.
		for (AudioItem item : playlist.items) {
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("uri", item.getUri());
			jsonItem.put("title", item.getTitle());
			jsonItem.put("description", item.getDescription());
			// The type is stored as its short code, such as "asset", and read back through
			// TrackType.fromCode.
			jsonItem.put("type", item.getTrackType().getCode());
			jsonItem.put("artist", item.getArtist());
			jsonItem.put("album", item.getAlbum());
			jsonItem.put("year", item.getYear());
			items.put(jsonItem);
		}
		json.put("items", items);
		return json;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist();
		playlist.id = json.getString("id");
		// optString(..., null) turns absent keys back into null, matching how put left out the
		// null fields.
		playlist.activityClassName = json.optString("activityClassName", null);
		playlist.title = json.optString("title", null);
		playlist.description = json.optString("description", null);
		playlist.image = json.optString("image", null);
		playlist.name = json.optString("name", null);
		if (json.has("expandMode")) {
			playlist.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
		}
		// A missing autoPlay reads as false.
		playlist.autoPlay = json.optBoolean("autoPlay");
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject jsonItem = items.getJSONObject(i);
			AudioItem item = new AudioItem(jsonItem.getString("uri"), jsonItem.optString("title", null),
					jsonItem.optString("description", null), TrackType.fromCode(jsonItem.getString("type")));
			item.artist = jsonItem.optString("artist", null);
			item.album = jsonItem.optString("album", null);
			item.year = jsonItem.optString("year", null);
			playlist.items.add(item);
		}
		// Play order and repeat mode are applied only after every item has been added, so the list
		// is complete when they take effect.
		playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		// A playlist saved as SHUFFLE is shuffled again on load, so its track order is not the one
		// that was saved.
		if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		return playlist;
	}
}
