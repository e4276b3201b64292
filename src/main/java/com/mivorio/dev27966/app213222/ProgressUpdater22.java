/*
 * Moves the seek bar and elapsed-time text of the second player screen to the service position.
 * While playback continues it reposts the activity's positionUpdater every second.
 */
package com.mivorio.dev27966.app213222;

final class ProgressUpdater22 implements Runnable {
	final Audio20580 activity;

	ProgressUpdater22(Audio20580 actv) { activity = actv; }

	@Override
	public final void run() {
		// Returning here, before any UI change, also ends the polling chain when no service is
		// set.
		if (activity.audioService == null) return;

		if (activity.seekBar != null) {
			int pos = activity.audioService.getPosition();
			// A position of -1 shows as 0:00.
			if (pos != -1) {
				activity.seekBar.setProgress(pos);
				activity.setCurrentTime(TimeFormatter.format(pos));
			} else {
				activity.seekBar.setProgress(pos);
				activity.setCurrentTime("0:00");
			}

			// keep polling once a second while playing
			if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.positionUpdater, 1000);
		} else {
			// Without a seek bar only the play/pause buttons follow the service state, and nothing
			// is reposted.
			activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		}
	}
}
