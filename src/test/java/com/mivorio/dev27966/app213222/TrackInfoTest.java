/*
 * Checks the track-info dialog a screen opens from a row's context menu: an asset row with
 * metadata, an asset that cannot be opened, cancelling the wait dialog, and a live-stream row read
 * from a local ShoutcastServer. chooseTrackInfo only selects the menu entry. The result dialog is
 * checked after host.deliver(), while the cancel test checks the ProgressDialog before that call.
 * setUp maps every asset descriptor to the single data source "asset", so metadata added for that
 * key answers for whichever asset is opened; tearDown resets the mapping.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.URL;

import shoutcast.ShoutcastServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		// Every asset descriptor the retriever opens is one data source here.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			@Override
			public String toString(FileDescriptor fd, long offset) {
				return "asset";
			}
		});
	}

	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void assetRowShowsTitleDescriptionAndTags() {
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Artist");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Night Songs");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		Audio20577 screen = host.launch(Audio20577.class);
		AudioItem item = screen.playlist.getItem(0);
		chooseTrackInfo(screen, 0);
		host.deliver();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// Title and description come from the playlist item itself. Only artist, album and year
		// come from the retriever's metadata.
		assertEquals(item.getTitle(), text(info, R.id.title_text));
		assertEquals("Ann Artist", text(info, R.id.artist_text));
		assertEquals("Night Songs", text(info, R.id.album_text));
		assertEquals("1999", text(info, R.id.year_text));
		assertEquals(item.getDescription(), text(info, R.id.description_text));
	}

	@Test
	public void assetThatCannotBeOpenedShowsTitleAndDescriptionOnly() {
		Audio20577 screen = host.launch(Audio20577.class);
		// Row 0 is replaced by an item whose file is not in the assets, so opening it fails. The
		// dialog still shows the item's own title and description but hides the artist line.
		screen.playlist.items.set(0, new AudioItem("missing.wav", "Missing", "Not in the assets", TrackType.ASSET));
		chooseTrackInfo(screen, 0);
		host.deliver();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Missing", text(info, R.id.title_text));
		assertEquals("Not in the assets", text(info, R.id.description_text));
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
	}

	@Test
	public void cancellingTheWaitDialogCancelsTheTask() {
		Audio20577 screen = host.launch(Audio20577.class);
		chooseTrackInfo(screen, 0);
		// Kept in a local so the same task object can be checked after the cancel.
		TrackInfoTask task = screen.trackInfoTask;
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		wait.cancel();
		// Dialog.cancel reaches its cancel listener through a message, so the looper is idled
		// before isCancelled is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((AsyncTask<?, ?, ?>) task).isCancelled());
		host.deliver();
		assertFalse(screen.showingTrackInfo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void liveStreamRowShowsTheServerStatus() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort(). The file name
		// gives the song title "dusk".
		ShoutcastServer server = new ShoutcastServer(0, new File("src/main/assets/Audio20577/dusk.wav"));
		InputStream listener = null;
		try {
			String url = "http://127.0.0.1:" + server.getPort() + "/";
			// One listener on the stream, so the counts are not just zeros.
			listener = new URL(url).openStream();
			// The server counts a listener before it sends the response headers, so a byte read
			// here proves the count is 1 before the screen asks for status.
			assertTrue(listener.read(new byte[64]) > 0);
			Audio20581 screen = host.launch(Audio20581.class);
			AudioItem row = screen.playlist.getItem(0);
			// Row 0 keeps its title and description but now points at the local server.
			screen.playlist.items.set(0, new AudioItem(url, row.getTitle(), row.getDescription(), TrackType.LIVE_STREAM));
			chooseTrackInfo(screen, 0);
			host.deliver();
			Dialog info = ShadowDialog.getLatestDialog();
			assertTrue(info.isShowing());
			String eol = System.getProperty("line.separator");
			// The expected text is the row title, a blank line, then the song title taken from the
			// WAV file name.
			assertEquals(row.getTitle() + eol + eol + "dusk", text(info, R.id.title_text));
			assertEquals("Status: online" + eol + "Current Listeners: 1 (1 unique)" + eol + "Peak Listeners: 1" + eol
					+ "Max Listeners: 32" + eol + "Bitrate: 64", text(info, R.id.shoutcast_text));

			// With the server gone the task gives the empty status: the title alone, no status text.
			listener.close();
			server.stop();
			chooseTrackInfo(screen, 0);
			host.deliver();
			info = ShadowDialog.getLatestDialog();
			assertEquals(row.getTitle(), text(info, R.id.title_text));
			assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		} finally {
			if (listener != null)
				listener.close();
			server.stop();
		}
	}

	/**
	 * Opens the row's context menu and picks "Track info".
	 */
	private static void chooseTrackInfo(ListActivity screen, int row) {
		// Repeats what a long press does: a fresh builder filled by onCreateContextMenu. The loop
		// keeps the last item whose title matches, and having none fails the test.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		ListView list = screen.getListView();
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
		String title = screen.getString(R.string.audio_context_menu_track_info);
		MenuItem trackInfo = null;
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				trackInfo = menu.getItem(i);
		assertNotNull(trackInfo);
		screen.onContextItemSelected(trackInfo);
	}

	private static String text(Dialog dialog, int id) {
		// The id must name a TextView inside the dialog; any other view fails with a
		// ClassCastException.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
