/*
 * Marks the wrapper PREPARED when the platform player finishes preparing, then calls the wrapper's
 * prepared listener if one is set.
 */
package com.mivorio.dev27966.app213222;

import android.media.MediaPlayer;

final class PreparedListenerAdapter implements MediaPlayer.OnPreparedListener {
	final MediaPlayerWrapper owner;

	PreparedListenerAdapter(MediaPlayerWrapper pOwner) {
		this.owner = pOwner;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		this.owner.setState(PlayerState.PREPARED);
		if (this.owner.preparedListener != null) {
			this.owner.preparedListener.onPrepared(mp);
		}

	}
}
