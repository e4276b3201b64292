package com.mivorio.dev27966.app213222;

import android.widget.Toast;

/**
 * Removes the wait dialog and tells the user that track info is unavailable.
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
        audio.removeDialog(Audio20576.GETTING_TRACK_INFO_DIALOG);
        Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
