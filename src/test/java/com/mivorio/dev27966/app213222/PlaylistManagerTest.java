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

/**
 * Audio20580's playlist manager reached by its intents: EXPAND (and save), LOAD fresh, stale or
 * missing, and a failing expansion.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	static final String MANAGER = "com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.";
	static final String EXTRA = "com.mivorio.dev27966.app213222.PlaylistManager.extra.";
	final Application app = RuntimeEnvironment.getApplication();
	AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	/** Sends the request and returns the manager's last answer. */
	Intent send(Intent request) {
		app.startService(request.setClass(app, Audio20580_PlaylistManager.class));
		host.deliver();
		return host.broadcasts().get(host.broadcasts().size() - 1);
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
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", send(load(0)).getAction());
		assertEquals("NOT_FOUND", Audio20580_PlaylistManager.getStatus(app).name());

		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", send(expand("Audio20580/playlist_213222_27966_20580")).getAction());
		Intent expanded = host.broadcasts().get(host.broadcasts().size() - 2);
		assertEquals(MANAGER + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
		assertTrue(new File(app.getFilesDir(), "Audio20580_playlist.json").isFile());
		assertEquals(PlaylistStatus.SAVED, Audio20580_PlaylistManager.getStatus(app));

		Intent loaded = send(load(60000L));
		assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", loaded.getAction());
		Playlist playlist = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
		assertTrue(playlist.isIdentical((Playlist) expanded.getParcelableExtra(EXTRA + "PLAYLIST")));
		assertEquals(3, playlist.getCount());
		assertEquals("second.wav", playlist.getItem(1).getTitle());

		Thread.sleep(20);
		Intent stale = send(load(10L));
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void failingExpansionBroadcastsAnError() {
		// The folder "Nowhere" holds no tracks.m3u.
		Intent error = send(expand("Nowhere/playlist"));
		assertEquals(MANAGER + "broadcast.ERROR", error.getAction());
		assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
		assertEquals("Nowhere/playlist", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio20580_PlaylistManager.getStatus(app));
	}
}
