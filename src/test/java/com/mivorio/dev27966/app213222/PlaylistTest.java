/*
 * Unit checks on Playlist and PlaylistBuilder. walk records the current index after each move, and
 * the tests apply it to three-track lists under every play order and repeat mode. A parcel round
 * trip shows that isSameAs compares ids while isIdentical also needs the same items and current
 * track. The m3u test serves lists from a local HttpServer whose handler cancels the builder held
 * in the field cancelling in the middle of its own request.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * The rules the screens and the service rest on: next/previous under each repeat mode and play
 * order, "same playlist" against "identical", and .m3u expansion from a URL, failing or cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	final Context app = RuntimeEnvironment.getApplication();

	Playlist threeTracks(PlayOrder order, RepeatMode repeat) {
		String[] files = { "a.wav", "b.wav", "c.wav" };
		String[] types = { "asset", "asset", "asset" };
		// The file names also serve as titles and descriptions, so each title equals its file
		// name.
		return new PlaylistBuilder(app).setId("Audio20576/test").setPlayOrder(order).setRepeatMode(repeat)
				.addTracks(files, files, files, types).build();
	}

	/** The current indexes after each step: 'n' manual next, 'a' next at a track's end, 'p' previous. */
	static String walk(Playlist playlist, String steps) {
		StringBuilder visited = new StringBuilder();
		for (char step : steps.toCharArray()) {
			if (step == 'p')
				playlist.moveToPrevious();
			else
				playlist.moveToNext(step == 'n' ? TrackAdvance.MANUAL : TrackAdvance.AUTOMATIC);
			// One digit is written per step, giving the index reached after that move.
			visited.append(playlist.getCurrentIndex());
		}
		return visited.toString();
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		// Under OFF, the first next lands on 0. Next stops at 2 for both manual and automatic
		// moves, and previous stops at 0.
		assertEquals("012221000", walk(threeTracks(PlayOrder.SEQUENTIAL, RepeatMode.OFF), "nnnnapppp"));
		// Under ONE_TRACK, an automatic next replays the same track, a manual next moves on, and
		// at 2 a manual next stays.
		assertEquals("0011122", walk(threeTracks(PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK), "nanaann"));
		// Under ALL_TRACKS: n→0, n→1, n→2, a wraps to 0, p wraps back to 2, p→1, a→2.
		assertEquals("0120212", walk(threeTracks(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS), "nnnappa"));
		// An index past the end gives null.
		assertNull(threeTracks(PlayOrder.SEQUENTIAL, RepeatMode.OFF).getItem(3));
	}

	@Test
	public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
		for (RepeatMode repeat : RepeatMode.values()) {
			Playlist playlist = threeTracks(PlayOrder.SHUFFLE, repeat);
			playlist.setCurrentIndex(1);
			playlist.shuffle();
			// The order starts with the current track 1, followed by the two tracks reached by
			// next; sorted, it must be 012, so each track appears exactly once.
			String order = "1" + walk(playlist, "nn");
			char[] sorted = order.toCharArray();
			Arrays.sort(sorted);
			assertEquals(repeat.name(), "012", new String(sorted));
			char second = order.charAt(1), last = order.charAt(2);
			// From the last shuffled track: under ALL_TRACKS, next wraps to 1, the automatic next
			// goes to the second, previous returns to 1 and previous again wraps to the last.
			// Otherwise next and the automatic next both stay on the last, and previous goes to
			// the second and then to 1.
			String expected = repeat == RepeatMode.ALL_TRACKS ? "1" + second + "1" + last
					: "" + last + last + second + "1";
			assertEquals(repeat.name(), expected, walk(playlist, "napp"));
		}
	}

	@Test
	public void sameAsNeedsTheIdIdenticalAlsoTheItemsAndTrack() {
		Playlist playlist = threeTracks(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		Parcel parcel = Parcel.obtain();
		playlist.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The copy is read back from the same parcel after rewinding it to position 0.
		Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
		assertTrue(copy.isSameAs(playlist) && copy.isIdentical(playlist));
		// A list on another track keeps no usable index (a screen re-created while playing).
		copy.setCurrentIndex(playlist.getCurrentIndex() + 1);
		assertFalse(copy.isIdentical(playlist));
		// A list with the same id but no tracks counts as the same playlist but not as identical.
		Playlist fewer = new PlaylistBuilder(app).setId("Audio20576/test").build();
		assertTrue(fewer.isSameAs(playlist));
		assertFalse(fewer.isIdentical(playlist));
		// Both checks are false when given null.
		assertFalse(playlist.isSameAs(null) || playlist.isIdentical(null));
	}

	/**
	 * A field lets the server's handler reach the builder under test and cancel it while its own
	 * request is being served.
	 */
	PlaylistBuilder cancelling;

	PlaylistBuilder m3u(String url) {
		// A single m3u track with empty title and description arrays.
		return new PlaylistBuilder(app, "Audio20580/test", null)
				.addTracks(new String[] { url }, new String[0], new String[0], new String[] { "m3u" });
	}

	@Test
	public void expandsAnM3uFromAUrlUnlessMissingOrCancelled() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The list holds a relative asset name and an absolute http URL.
			byte[] body = "#EXTM3U\nfirst.wav\nhttp://127.0.0.1:9/music/song.mp3\n".getBytes("UTF-8");
			if (exchange.getRequestURI().getPath().equals("/cancel.m3u"))
				cancelling.cancel();
			boolean found = !exchange.getRequestURI().getPath().equals("/gone.m3u");
			// gone.m3u gets 404 with a length of -1, which means no body is sent.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			OutputStream out = exchange.getResponseBody();
			if (found)
				out.write(body);
			out.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Playlist playlist = m3u(base + "list.m3u").build();
			// The m3u entry is replaced by its two lines. The relative name becomes an asset, and
			// the absolute URL is titled by its last path segment and is cacheable.
			assertEquals(2, playlist.getCount());
			assertTrue(playlist.getItem(0).isAsset());
			assertEquals("song.mp3", playlist.getItem(1).getTitle());
			assertTrue(playlist.getItem(1).isCacheable());
			PlaylistBuilder missing = m3u(base + "gone.m3u");
			// A 404 makes build return null, and afterwards the builder is neither running nor
			// cancelled.
			assertNull(missing.build());
			assertFalse(missing.isRunning() || missing.isCancelled());
			cancelling = m3u(base + "cancel.m3u");
			// Cancelling during the fetch makes build return null and leaves isCancelled true.
			assertNull(cancelling.build());
			assertTrue(cancelling.isCancelled());
		} finally {
			server.stop(0);
		}
	}
}
