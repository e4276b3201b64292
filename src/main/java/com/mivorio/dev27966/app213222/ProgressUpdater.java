/*
 * Refreshes the seek bar and current time from the service's position, and reposts the activity's
 * progressRunnable every second while playing. The loop stops once playback stops, the seek bar is
 * missing or there is no service.
 */
package com.mivorio.dev27966.app213222;

final class ProgressUpdater implements Runnable
{
    final Audio20577 activity;
    
    ProgressUpdater(Audio20577 iActivity)
    {
        activity = iActivity;
    }
    
    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            //Update seek bar - Make sure it is actually showing first
            if (activity.seekBar != null)
            {
                int progress = activity.audioService.getPosition();
                // The service reports -1 when no position is available; the time then shows
                // "0:00".
                if (progress != -1)
                {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime(TimeFormatter.format(progress));
                }
                else
                {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime("0:00");
                }
                // Reposting happens only while playing, so a paused or stopped service ends the
                // one-second cycle.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
            else
            {
                activity.logState();
            }
        }
    }

}
