/*
 * Refreshes the Audio20581 seek bar and elapsed-time label from the service's playback position
 * and schedules another refresh one second later while playback continues.
 */
package com.mivorio.dev27966.app213222;

final class ProgressUpdater3 implements Runnable {
    final Audio20581 owner;

    ProgressUpdater3(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.audioService != null) {
           if (owner.seekBar != null) {
                int currentTime = owner.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (currentTime != -1) {
                    owner.seekBar.setProgress(currentTime);
                    Audio20581.setCurrentTime(owner, TimeFormatter.format(currentTime));
                }
                else {
                    owner.seekBar.setProgress(currentTime);
                    Audio20581.setCurrentTime(owner, "0:00");
                }
                if (owner.audioService.isPlaying()) {
                    // Reposts whatever runnable positionUpdater holds; once playback stops nothing
                    // is posted and the updates end until something posts again.
                    owner.seekBar.postDelayed(owner.positionUpdater, 1000);
                }
            } else {
                // With no seek bar, the owner's general playback UI refresh runs instead.
                Audio20581.updatePlaybackUi();
           }
        }
    }
}
