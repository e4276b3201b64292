/*
 * Holds one player wrapper, which is fixed when the holder is constructed.
 */
package com.mivorio.dev27966.app213222;

public final class MediaPlayerHolder {
	final MediaPlayerWrapper player;
	public MediaPlayerHolder(MediaPlayerWrapper pPlayer) {
		this.player = pPlayer;
	}
}
