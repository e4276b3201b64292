/*
 * Clears the activity's info-dialog-shown flag when a dialog button is clicked, whichever button
 * it was.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
    final Audio20576 audio;

    DialogOkListener(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void onClick(DialogInterface p_dialog, int p_which)
    {
        audio.infoDialogShown = false;
    }
}
