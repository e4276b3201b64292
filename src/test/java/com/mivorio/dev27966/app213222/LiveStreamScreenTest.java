/*
 * Launches Audio20581, taps its first row, a live stream, and checks that AudioService plays that
 * row's URI as a stream and that the screen's status shows the row's title. tearDown resets
 * DataSource so the media info registered here does not reach other tests.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio20581's live-stream row: tapped, AudioService plays it by its URI as a stream (its track
 * info, the station's status, is TrackInfoTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamScreenTest {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void liveStreamRowPlaysByUri() {
		AppHost host = new AppHost();
		Audio20581 screen = host.launch(Audio20581.class);
		AudioItem row = (AudioItem) screen.getListAdapter().getItem(0);
		assertTrue(row.getTrackType().isLiveStream());
		// Robolectric's player plays what it is told about; it opens no connection.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.getUri()), new ShadowMediaPlayer.MediaInfo(60000, 0));

		// The click starts the service, and deliver hands that intent on before the service is
		// fetched.
		shadowOf(screen.getListView()).performItemClick(0);
		host.deliver();
		AudioService service = host.service(AudioService.class);
		assertEquals(PlaybackState.Playing, service.getState());
		// The service holds the row's URI as its current item.
		assertEquals("http://localhost:8000/", service.getCurrentItem().getUri());
		assertTrue(service.isStreaming());
		assertEquals(row.getTitle(), screen.statusText);
	}
}
