/*
 * Clears the Audio20580 showingTrackInfo flag when a dialog button it is attached to is clicked;
 * which button is ignored.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class DialogOkFlagListener implements DialogInterface.OnClickListener {
    final Audio20580 owner;

    DialogOkFlagListener(Audio20580 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
