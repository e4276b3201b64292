/*
 * Handles cancel of the Audio20581 track-info wait dialog: a running lookup task is interrupted,
 * the owner's lookup state reset, any info view dismissed and the wait dialog removed.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class CancelInfoTaskListener implements DialogInterface.OnCancelListener {
    final Audio20581 owner;

    CancelInfoTaskListener(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task assigned, a cancel does nothing here.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            Audio20581.clearTrackInfoState(owner);
            Audio20581.dismissTrackInfo(owner);
            owner.removeDialog(Audio20581.DIALOG_STREAM_TRACK_WAIT);
        }
    }
}
