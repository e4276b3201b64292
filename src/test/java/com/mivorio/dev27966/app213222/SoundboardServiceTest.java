/*
 * Drives SoundboardService only through started intents carrying its soundboard action strings. It
 * reuses AudioServiceTest's asset registration, playlist, clock and state helpers, and checks the
 * service's text, position and state sequence.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * SoundboardService reached by its soundboard.action.* intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void playWhilePlayingRestartsAtZero() throws Exception {
		AppHost host = new AppHost();
		SoundboardService board = host.service(SoundboardService.class);
		AudioServiceTest.addAssets(1000, "sunrise.wav", "birdsong.wav", "coffee.wav");
		board.setPlaylist(AudioServiceTest.buildPlaylist());
		Intent play = new Intent("com.mivorio.dev27966.app213222.soundboard.action.PLAY", null,
				AudioServiceTest.app, SoundboardService.class).putExtra(AudioService.EXTRA_TRACK_INDEX, 1);
		AudioServiceTest.app.startService(play);
		host.deliver();
		assertEquals("Birdsong (playing)", board.getNowPlayingText());
		AudioServiceTest.elapse(600);
		assertEquals(600, board.getPosition());
		// The identical PLAY intent is sent again. The position returns to 0 while the state still
		// reads Playing, so a repeat restarts the track instead of pausing it.
		AudioServiceTest.app.startService(play);
		host.deliver();
		assertEquals(0, board.getPosition());
		assertEquals(PlaybackState.Playing, board.getState());
		AudioServiceTest.app.startService(new Intent("com.mivorio.dev27966.app213222.soundboard.action.STOP",
				null, AudioServiceTest.app, SoundboardService.class));
		host.deliver();
		// The list holds no second Preparing or Playing, so the restart added no entry of its own.
		assertEquals("[Preparing, Playing, Stopped]", AudioServiceTest.states(host, 0).toString());
	}
}
