package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import shoutcast.ShoutcastServer;

/**
 * Audio20581's live-stream row, with the SHOUTcast stand-in as its server: tapped, AudioService
 * plays it by its URI as a stream; its track info is the station's status.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamScreenTest {
	AppHost host;
	ShoutcastServer radio;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		radio = new ShoutcastServer(0, new File("src/main/assets/Audio20577/dusk.wav"));
	}

	@After
	public void tearDown() {
		radio.stop();
		DataSource.reset();
	}

	@Test
	public void liveStreamRowPlaysByUriAndShowsStationStatus() {
		Audio20581 screen = host.launch(Audio20581.class);
		AudioItem row = (AudioItem) screen.getListAdapter().getItem(0);
		assertTrue(row.getTrackType().isLiveStream());
		assertEquals("http://localhost:8000/", row.getUri());

		// The same row, pointed at the stand-in's free port instead of 8000.
		String url = "http://localhost:" + radio.getPort() + "/";
		screen.playlist = new PlaylistBuilder(screen, screen.playlist.getId(), Audio20581.class.getName())
				.addTracks(new String[] { url }, new String[] { row.getTitle() },
						new String[] { row.getDescription() }, new String[] { "stream" })
				.build();
		screen.restoreListState(screen.getListView());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

		shadowOf(screen.getListView()).performItemClick(0);
		host.deliver();
		AudioService service = host.service(AudioService.class);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(url, service.getCurrentItem().getUri());
		assertTrue(service.isStreaming());
		assertEquals(row.getTitle(), screen.statusText);

		// Track info from the context menu: dialog 3 looks the station up, dialog 2 shows it.
		RoboMenuItem trackInfo = new RoboMenuItem(0);
		trackInfo.setGroupId(6);
		screen.onContextItemSelected(trackInfo);
		host.deliver();
		String eol = System.getProperty("line.separator");
		assertEquals(row.getTitle() + eol + eol + "dusk", screen.trackInfoTitle);
		TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
		assertTrue(status.getText().toString(), status.getText().toString().startsWith("Status: online" + eol));
		assertNull(screen.trackInfoTask);
	}
}
