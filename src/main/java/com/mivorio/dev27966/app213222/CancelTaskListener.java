/*
 * Handles cancel of the Audio20580 track-info wait dialog by interrupting the running lookup task,
 * resetting its state and removing the wait dialog.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio20580 owner;

    CancelTaskListener(Audio20580 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing happens when no lookup task is assigned.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.clearTrackInfoTask();
            owner.finishTrackInfoRequest();
            owner.removeDialog(Audio20580.DIALOG_STREAM_TRACK_WAIT);
        }
    }
}
