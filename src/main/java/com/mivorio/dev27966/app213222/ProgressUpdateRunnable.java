/*
 * Sets the seek bar and elapsed-time text from the service position on each run. While the service
 * is playing, it reposts the activity's progressUpdater after 1000 ms, so the loop stops by itself
 * once playback stops.
 */
package com.mivorio.dev27966.app213222;

final class ProgressUpdateRunnable implements Runnable
{
    final Audio20576 audio;

    ProgressUpdateRunnable(Audio20576 p_audio)
    {
        audio = p_audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int cur = audio.audioService.getPosition();
                // A position of -1 means there is none. The bar gets -1 and the text shows "0:00"
                // instead of a formatted time.
                if (cur != -1)
                {
                    audio.seekBar.setProgress(cur);
                    Audio20576.setElapsedText(audio, TimeFormatter.format(cur));
                }
                else
                {
                    audio.seekBar.setProgress(cur);
                    Audio20576.setElapsedText(audio, "0:00");
                }

                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
            else
            {
                Audio20576.getLogTag();
            }
        }
    }
}
