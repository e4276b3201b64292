/*
 * When the wait dialog is cancelled, cancels the running info task and tears down the info source,
 * the shown info and the wait dialog. Nothing happens when there is no task.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio20576 audio;

    LoadCancelListener(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void onCancel(DialogInterface p_dialog)
    {
        if (audio.infoTask != null)
        {
            // Passing true lets the task be interrupted if it is running.
            audio.infoTask.cancel(true);
            Audio20576.releaseInfoSource(audio);
            Audio20576.dismissTrackInfo(audio);
            audio.removeDialog(Audio20576.GETTING_TRACK_INFO_DIALOG);
        }
    }
}
