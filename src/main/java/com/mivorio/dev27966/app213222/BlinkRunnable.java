/*
 * Each run sets the audio screen's blink view visible or invisible from blinkState, then flips the
 * state, so repeated runs make the view flash.
 */
package com.mivorio.dev27966.app213222;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final Audio20576 audio;

    BlinkRunnable(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void run()
    {
        if (audio.blinkView != null)
        {
            if (audio.blinkState)
            {
                audio.blinkView.setVisibility(View.VISIBLE);
            }
            else
            {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }

            // The flip comes after the view is set: if blinkState is true, the view becomes
            // visible and the next run hides it.
            audio.blinkState = !audio.blinkState;
        }
    }
}
