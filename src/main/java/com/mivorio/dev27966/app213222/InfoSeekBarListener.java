/*
 * Seeks Audio20581 playback and updates its elapsed-time label when the user drags the seek bar.
 */
package com.mivorio.dev27966.app213222;

import android.widget.SeekBar;

final class InfoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio20581 owner;

    InfoSeekBarListener(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes have fromUser false and are ignored, so the periodic
        // updater setting progress does not cause a seek.
        if (fromUser && owner.audioService != null) {
            // Seeks only while this screen's playlist is playing; otherwise only the time label
            // moves.
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            Audio20581.setCurrentTime(owner, TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
