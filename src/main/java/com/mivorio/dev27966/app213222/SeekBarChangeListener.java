/*
 * Forwards user drags of the seek bar to the audio service and mirrors the dragged position in the
 * time text.
 */
package com.mivorio.dev27966.app213222;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio20578 activity;

	SeekBarChangeListener(Audio20578 actv) { activity = actv; }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls, such as the polling updater's, have fromUser false and
		// never seek.
		if (fromUser && activity.audioService != null) {
			// Seeking only happens while isPlayingPlaylist is true; the time text follows the
			// thumb either way.
			if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
			activity.updateCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
