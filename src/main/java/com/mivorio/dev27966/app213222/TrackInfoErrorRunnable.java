/*
 * Shown when track info cannot be loaded: removes the loading dialog and shows a long toast, using
 * the activity as the Context.
 */
package com.mivorio.dev27966.app213222;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audio20577 activity;
    
    TrackInfoErrorRunnable(Audio20577 iActivity)
    {
        activity = iActivity;
    }
    
    @Override
    public final void run()
    {
        //Hide loading display
        activity.removeDialog(Audio20577.GETTING_TRACK_INFO_DIALOG);

        //Display error toast
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

}
