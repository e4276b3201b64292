package com.mivorio.dev27966.app213222;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that track info is unavailable.
 */
final class UnknownTrackToast implements Runnable
{
    final Audio20576 audio;

    UnknownTrackToast(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
