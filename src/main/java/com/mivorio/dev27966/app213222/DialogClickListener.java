package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

/**
 * Any button resets the flag; the button pressed (which) is ignored.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio20577 activity;
    
    DialogClickListener(Audio20577 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        //Used to flag that dialog is no longer viewable for updates
        activity.showingTrackInfo = false;
    }

}
