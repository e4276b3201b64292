/*
 * Resets its owner's showingTrackInfo flag when the dialog is cancelled; closing the dialog with
 * dismiss() does not call a cancel listener.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel, so the owner no longer treats the dialog as open.
 */
final class DialogCancelFlagListener2 implements DialogInterface.OnCancelListener {
    final Audio20580 owner;

    DialogCancelFlagListener2(Audio20580 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
