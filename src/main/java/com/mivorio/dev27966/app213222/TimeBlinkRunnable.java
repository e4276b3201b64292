/*
 * One blink step for the current-time label of the Audio20577 screen. Run again and again, it
 * switches the label between visible and hidden.
 */
package com.mivorio.dev27966.app213222;

import android.view.View;

final class TimeBlinkRunnable implements Runnable
{
    final Audio20577 activity;

    TimeBlinkRunnable(Audio20577 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void run()
    {
        // blinkState is the blink phase. Each run shows the time when it is true, hides it
        // when false, then flips it. Nothing happens without a time view.
        if (activity.currentTimeView != null)
        {
            // INVISIBLE keeps the label's space in the layout, so views around it do not move
            // between steps.
            if (activity.blinkState)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            
            activity.blinkState = !activity.blinkState;
        }
    }

}
