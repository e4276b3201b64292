/*
 * Drives each screen's PlaylistManager service through intents. Actions are written with
 * Audio20580's prefix and rewritten for the target screen by send, and every answer arrives as a
 * broadcast that AppHost collects. The first test loads before any file exists, then expands and
 * saves, loads while the file is fresh, loads it stale, and finally loads a corrupt file on every
 * screen. The second test makes an expansion fail on a folder with no tracks and then cancels one.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The playlist managers reached by their intents: EXPAND (and save), LOAD fresh, stale, missing or
 * unreadable, and a failing or cancelled expansion.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Only the "Audio20580" part of this prefix is rewritten per screen; the EXTRA names stay the
	 * same for every manager.
	 */
	static final String MANAGER = "com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.";
	static final String EXTRA = "com.mivorio.dev27966.app213222.PlaylistManager.extra.";
	static final String[] SCREENS = {"Audio20576", "Audio20577", "Audio20578", "Audio20580", "Audio20581"};
	final Application app = RuntimeEnvironment.getApplication();
	AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	/** Sends the request and returns the manager's last answer. */
	Intent send(Intent request) {
		return send("Audio20580", request);
	}

	/** Sends the request, given in Audio20580's names, to the given screen's manager. */
	Intent send(String screen, Intent request) {
		try {
			// For example, action.LOAD sent to Audio20577 becomes the same action under
			// Audio20577's name and is aimed at the class Audio20577_PlaylistManager.
			request.setAction(request.getAction().replace("Audio20580", screen))
					.setClass(app, Class.forName(getClass().getPackage().getName() + "." + screen + "_PlaylistManager"));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		app.startService(request);
		host.deliver();
		// The host's list keeps growing across sends, so if a request broadcasts nothing, this
		// returns an earlier answer; it is null only before the first broadcast of all.
		return host.broadcasts().isEmpty() ? null : host.broadcasts().get(host.broadcasts().size() - 1);
	}

	Intent expand(String playlistId) {
		Playlist playlist = new PlaylistBuilder(app).setId(playlistId).setActivityClassName(Audio20580.class.getName())
				.setExpandMode(ExpandMode.AUTOMATIC).build();
		return new Intent(MANAGER + "action.EXPAND").putExtra(EXTRA + "PLAYLIST", playlist)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio20580_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio20580_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio20580_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio20580_track_types)
				.putExtra(EXTRA + "FILENAME", "Audio20580_playlist.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	Intent load(long maxAge) {
		return new Intent(MANAGER + "action.LOAD").putExtra(EXTRA + "FILENAME", "Audio20580_playlist.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
	}

	@Test
	public void expandsSavesAndLoadsUntilStale() throws Exception {
		// With no file saved yet, a load is refused and the status reads NOT_FOUND.
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", send(load(0)).getAction());
		assertEquals("NOT_FOUND", Audio20580_PlaylistManager.getStatus(app).name());

		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", send(expand("Audio20580/playlist_213222_27966_20580")).getAction());
		// SAVED is the last broadcast, so the one just before it is EXPANDED.
		Intent expanded = host.broadcasts().get(host.broadcasts().size() - 2);
		assertEquals(MANAGER + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
		assertTrue(new File(app.getFilesDir(), "Audio20580_playlist.json").isFile());
		assertEquals(PlaylistStatus.SAVED, Audio20580_PlaylistManager.getStatus(app));

		// A maximum age of 60 s accepts the file that was just saved.
		Intent loaded = send(load(60000L));
		assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", loaded.getAction());
		Playlist playlist = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
		// The loaded playlist must match the expanded one in its id, its items and its current
		// track.
		assertTrue(playlist.isIdentical((Playlist) expanded.getParcelableExtra(EXTRA + "PLAYLIST")));
		assertEquals(3, playlist.getCount());
		assertEquals("second.wav", playlist.getItem(1).getTitle());

		// Sleeping 20 ms makes the file older than the 10 ms limit below, so that load reports
		// STALE.
		Thread.sleep(20);
		Intent stale = send(load(10L));
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

		// A file whose header is not JSON is an error, not a load still running.
		Files.write(new File(app.getFilesDir(), "Audio20580_playlist.json").toPath(), "not json\n".getBytes());
		for (String screen : SCREENS) {
			Intent unreadable = send(screen, load(0));
			// Stripping everything up to the last dot leaves the bare broadcast name, whichever
			// screen's prefix it carries.
			assertEquals(screen, "PLAYLIST_NOT_LOADED", unreadable.getAction().replaceAll(".*\\.", ""));
			assertEquals(screen, "ERROR_LOADING", unreadable.getStringExtra(EXTRA + "STATUS"));
		}
	}

	@Test
	public void failingOrCancelledExpansionBroadcastsAnError() {
		// The folder "Nowhere" holds no tracks.m3u.
		for (String screen : SCREENS) {
			Intent error = send(screen, expand("Nowhere/playlist"));
			assertEquals(screen, "ERROR", error.getAction().replaceAll(".*\\.", ""));
			assertEquals(screen, "ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
			// The failing playlist's id comes back with the error.
			assertEquals(screen, "Nowhere/playlist", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
		}
		// The stored status for Audio20580 reads ERROR_EXPANDING after its failed expansion.
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio20580_PlaylistManager.getStatus(app));

		// An expansion that this manager was told to cancel reports that once.
		for (String screen : SCREENS) {
			send(screen, new Intent(MANAGER + "action.CANCEL"));
			// Counting after the CANCEL send checks that the cancelled expansion alone adds
			// exactly one broadcast.
			int before = host.broadcasts().size();
			Intent cancelled = send(screen, expand("Audio20580/playlist_213222_27966_20580"));
			assertEquals(screen, "CANCELLED_EXPANDING", cancelled.getStringExtra(EXTRA + "STATUS"));
			assertEquals(screen, before + 1, host.broadcasts().size());
		}
	}
}
