/*
 * Seeks the audio service only for user drags. Progress set by code has fromUser false and is
 * ignored. The elapsed text follows the drag even when canSeek refuses the seek.
 */
package com.mivorio.dev27966.app213222;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio20576 audio;

    SeekBarListener(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void onProgressChanged(SeekBar p_seekBar, int p_progress, boolean p_fromUser)
    {
        if (p_fromUser && audio.audioService != null)
        {
            if (audio.canSeek())
            {
                audio.audioService.seekTo(p_progress);
            }

            Audio20576.setElapsedText(audio, TimeFormatter.format(p_progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar p_seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar p_seekBar)
    {
    }
}
