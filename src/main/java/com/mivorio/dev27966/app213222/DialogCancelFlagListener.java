/*
 * Clears the activity's info-dialog-shown flag when that dialog is cancelled, for example with the
 * back key.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener
{
    final Audio20576 audio;

    DialogCancelFlagListener(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void onCancel(DialogInterface p_dialog)
    {
        audio.infoDialogShown = false;
    }
}
