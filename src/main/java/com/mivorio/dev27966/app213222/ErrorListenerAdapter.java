/*
 * On any platform error, marks the wrapper ERROR. Reports the error as handled only when the
 * wrapper's error listener exists and returns true.
 */
package com.mivorio.dev27966.app213222;

import android.media.MediaPlayer;

final class ErrorListenerAdapter implements MediaPlayer.OnErrorListener {
	final MediaPlayerWrapper owner;

	ErrorListenerAdapter(MediaPlayerWrapper pOwner) {
		this.owner = pOwner;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		this.owner.setState(PlayerState.ERROR);
		return this.owner.errorListener != null && this.owner.errorListener.onError(mp, what, extra);
	}
}
