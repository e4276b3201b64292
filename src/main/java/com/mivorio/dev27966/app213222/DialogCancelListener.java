package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

/**
 * The cancel path resets the same flag that DialogClickListener resets on a button press.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{

    final Audio20577 activity;
    
    DialogCancelListener(Audio20577 iActivity)
    {
        activity = iActivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        //Used to flag that dialog is no longer viewable for updates
        activity.showingTrackInfo = false;
    }

}
