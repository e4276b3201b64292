/*
 * Forwards the platform player's completion event to its wrapper: it first marks the wrapper
 * PLAYBACK_COMPLETED, then calls the wrapper's completion listener if one is set.
 */
package com.mivorio.dev27966.app213222;

import android.media.MediaPlayer;

final class CompletionListenerAdapter implements MediaPlayer.OnCompletionListener {
	final MediaPlayerWrapper owner;

	CompletionListenerAdapter(MediaPlayerWrapper pOwner) {
		this.owner = pOwner;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
		if (this.owner.completionListener != null) {
			this.owner.completionListener.onCompletion(mp);
		}

	}
}
