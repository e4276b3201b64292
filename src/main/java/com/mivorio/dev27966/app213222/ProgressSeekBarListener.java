/*
 * Seek bar listener for the Audio20577 screen. When the user drags the bar, it seeks the playing
 * track to the new position in milliseconds and updates the time label.
 */
package com.mivorio.dev27966.app213222;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio20577 activity;
    
    ProgressSeekBarListener(Audio20577 iActivity)
    {
        activity = iActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
        // Only user drags seek. Positions set by ProgressUpdater arrive with fromTouch false and
        // are ignored, which keeps them from seeking back into playback.
        if (fromTouch)
        {
            //User is seeking - jump to new location
            if (activity.audioService != null)
            {
                // Seeking applies only while the current playlist is the one playing, but the time
                // label always follows the thumb.
                if (activity.isPlayingCurrentPlaylist())
                    activity.audioService.seekTo(progress);
                // The progress is taken as milliseconds, for example 75000 becomes "1:15".
                activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
