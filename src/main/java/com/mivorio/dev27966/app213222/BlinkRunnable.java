package com.mivorio.dev27966.app213222;

/**
 * Each run switches blinkView between two visibility values and flips blinkState. Nothing here
 * reschedules it.
 */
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
                audio.blinkView.setVisibility(0);
            }
            else
            {
                audio.blinkView.setVisibility(4);
            }

            audio.blinkState = !audio.blinkState;
        }
    }
}
