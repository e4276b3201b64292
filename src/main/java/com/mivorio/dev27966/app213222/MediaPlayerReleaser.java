/*
 * Releases a platform player when run, then drops the reference so that a second run does nothing.
 */
package com.mivorio.dev27966.app213222;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements Runnable {
	private MediaPlayer player;

	MediaPlayerReleaser(MediaPlayer pReleasePlayer) {
		this.player = pReleasePlayer;
	}

	@Override
	public final void run() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}

	}
}
