/*
 * Handles cancellation of the loading dialog: if a track info task is running, it cancels the
 * task, clears the reference, dismisses any info display and removes the loading dialog. With no
 * task it does nothing.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class CancelInfoListener implements DialogInterface.OnCancelListener
{
    final Audio20577 activity;
    
    CancelInfoListener(Audio20577 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        //Cancel any task running
        if (activity.trackInfoTask != null)
        {
            // Passing true allows the thread running the task to be interrupted.
            activity.trackInfoTask.cancel(true);
            activity.clearTrackInfoTask();
            
            //Dismiss loading display
            activity.dismissTrackInfo();
            activity.removeDialog(Audio20577.GETTING_TRACK_INFO_DIALOG);
        }
    }

}
