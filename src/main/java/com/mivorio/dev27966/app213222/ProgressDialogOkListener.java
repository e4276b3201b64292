/*
 * Clears the Audio20581 showingTrackInfo flag when a button of the dialog it is attached to is
 * clicked.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class ProgressDialogOkListener implements DialogInterface.OnClickListener {
    final Audio20581 owner;

    ProgressDialogOkListener(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
