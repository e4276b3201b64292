/*
 * Tests drive AudioService with its own play, pause, skip, rewind and stop intents, then check the
 * states it broadcast and what its getters report. setUp registers three asset tracks of 1000 ms
 * each with Robolectric's ShadowMediaPlayer, builds the Audio20576 playlist from resource arrays
 * and hands it to the service. Time moves only when a test idles the main looper, and the shadow
 * player's position and track ends follow that clock. tearDown resets DataSource so the descriptor
 * transform set here does not reach other tests. The last test works MediaPlayerWrapper directly,
 * with no service involved.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback by the service's own intents, as the screens send them, with Audio20576's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final Context app = RuntimeEnvironment.getApplication();
	AppHost host;
	AudioService service;
	Playlist playlist;

	/** Robolectric keys a descriptor by its object; here by its offset, so tests can name it. */
	static void addAssets(int duration, String... names) throws Exception {
		// Each descriptor's data source becomes "asset@" plus its start offset, so the info
		// registered below matches the descriptor the service opens later for the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (String name : names) {
			AssetFileDescriptor afd = app.getAssets().openFd("Audio20576/" + name);
			// The MediaInfo arguments are the duration and a preparation delay of 0, so preparing
			// completes as soon as the looper runs.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + afd.getStartOffset()),
					new ShadowMediaPlayer.MediaInfo(duration, 0));
			// Only the offset was needed, so the descriptor is closed at once.
			afd.close();
		}
	}

	static Playlist buildPlaylist() {
		return new PlaylistBuilder(app).setId("Audio20576/test")
				.setTrackResources(app, R.array.Audio20576_track_files, R.array.Audio20576_track_titles,
						R.array.Audio20576_track_descriptions, R.array.Audio20576_track_types)
				.build();
	}

	/** The STATE names broadcast since the given count of broadcasts. */
	static List<String> states(AppHost host, int from) {
		List<String> states = new ArrayList<String>();
		// AppHost's list holds every broadcast since the host was made, so a caller passes the
		// count it took earlier to see only the newer ones.
		List<Intent> all = host.broadcasts();
		for (Intent i : all.subList(from, all.size()))
			if (AudioService.BROADCAST_STATE_CHANGED.equals(i.getAction()))
				states.add(i.getStringExtra(AudioService.EXTRA_STATE));
		return states;
	}

	static void elapse(long millis) {
		// idleFor runs the main-looper tasks that fall due within the window, and the shadow
		// player's position advances by the same amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		service = host.service(AudioService.class);
		// All three tracks are playable here; unplayableSourceGivesError clears this and registers
		// sunrise.wav alone.
		addAssets(1000, "sunrise.wav", "birdsong.wav", "coffee.wav");
		playlist = buildPlaylist();
		// The playlist is set first and the change is announced afterwards.
		service.setPlaylist(playlist);
		service.notifyPlaylistChanged();
	}

	@After
	public void tearDown() {
		DataSource.reset();
	}

	void send(String action, int index) {
		Intent intent = new Intent(action, null, app, service.getClass());
		// A negative index leaves the extra off, which is how pause, skip, rewind and stop are
		// sent.
		if (index >= 0)
			intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		app.startService(intent);
		// The assertions after send depend on deliver having handed the started intent to the
		// service.
		host.deliver();
	}

	@Test
	public void playsAnAssetTrack() {
		send(service.getPlayAction(), 1);
		// With a preparation delay of 0, both Preparing and Playing are already broadcast before
		// any time elapses.
		assertEquals("[Preparing, Playing]", states(host, 0).toString());
		assertEquals("Birdsong", service.getNowPlayingText());
		assertEquals(1000, service.getDuration());
		elapse(400);
		// 400 ms of looper time moves the shadow player to position 400.
		assertEquals(400, service.getPosition());
		assertTrue(service.hasCurrentTrack());
	}

	@Test
	public void pausesAndResumes() {
		send(service.getPlayAction(), 0);
		elapse(300);
		send(service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getState());
		elapse(300);
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		// The paused 300 ms did not move the position, and playing the same index again resumes at
		// 300 instead of starting over.
		assertEquals(300, service.getPosition());
		assertEquals("[Preparing, Playing, Paused, Playing]", states(host, 0).toString());
	}

	@Test
	public void nextAndPrevious() {
		send(service.getPlayAction(), 0);
		send(service.getSkipAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("Birdsong", service.getNowPlayingText());
		send(service.getRewindAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("Sunrise", service.getNowPlayingText());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void trackEndFollowsTheRepeatMode() {
		RepeatMode[] modes = { RepeatMode.OFF, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS };
		// Each track lasts 1000 ms, so 1100 ms passes the end of track 2, the last one. OFF stops
		// with no current track, ONE_TRACK replays 2, and ALL_TRACKS wraps to 0.
		String[] expected = { "Stopped -1", "Playing 2", "Playing 0" };
		for (int m = 0; m < modes.length; m++) {
			service.setRepeatMode(modes[m]);
			send(service.getPlayAction(), 2);
			elapse(1100);
			assertEquals(modes[m].name(), expected[m],
					service.getState() + " " + (service.hasCurrentTrack() ? playlist.getCurrentIndex() : -1));
			// Stopping between modes makes each pass start from a fresh play.
			send(service.getStopAction(), -1);
		}
	}

	@Test
	public void unplayableSourceGivesError() throws Exception {
		// This drops all registered media info, and only sunrise.wav is registered again, so
		// Coffee at index 2 has no info and fails to prepare.
		ShadowMediaPlayer.resetStaticState();
		addAssets(1000, "sunrise.wav");
		// Taking the count first keeps the states checked below to those caused by this send.
		int from = host.broadcasts().size();
		send(service.getPlayAction(), 2);
		assertEquals(PlaybackState.Stopped, service.getState());
		Intent last = host.broadcasts().get(host.broadcasts().size() - 1);
		assertEquals(AudioService.BROADCAST_ERROR, last.getAction());
		assertEquals("Unable to play Coffee", last.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
		assertEquals("[Preparing, Stopped]", states(host, from).toString());
	}

	@Test
	public void wrapperRefusesWhatItsStateForbids() throws Exception {
		MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
		// A wrapper that has no source yet refuses pause and seekTo, and it reports a duration of
		// -1.
		assertThrows(IllegalStateException.class, wrapper::pause);
		assertThrows(IllegalStateException.class, () -> wrapper.seekTo(0));
		assertEquals(-1, wrapper.getDuration());

		// A stream's position is kept by hand; a recreated player starts the next one from 0.
		String stream = "http://localhost/stream.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(10000, 0));
		wrapper.setDataSource(stream);
		wrapper.prepareAsync();
		// An elapse of 0 lets the looper run the pending prepare completion.
		elapse(0);
		wrapper.seekTo(2000);
		wrapper.recreate();
		wrapper.setDataSource(stream);
		// After recreate, the same stream reports position 0, not the 2000 it was seeked to
		// before.
		assertEquals(0, wrapper.getCurrentPosition());
		// A second release finds no player and does nothing.
		wrapper.release();
		wrapper.release();
	}
}
