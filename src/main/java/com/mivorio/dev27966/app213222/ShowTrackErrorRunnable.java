package com.mivorio.dev27966.app213222;

import android.widget.Toast;

/**
 * Closes the wait dialog and tells the user the track info lookup failed.
 */
final class ShowTrackErrorRunnable implements Runnable {
    final Audio20581 owner;

    ShowTrackErrorRunnable(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(Audio20581.DIALOG_STREAM_TRACK_WAIT);
        Toast.makeText(owner,"Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
