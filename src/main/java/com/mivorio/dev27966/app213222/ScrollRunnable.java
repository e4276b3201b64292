/*
 * Scrolls the info scroll view to the activity's infoScrollY, using the value read when it runs,
 * not when it was built.
 */
package com.mivorio.dev27966.app213222;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
    final ScrollView scrollView;
    final Audio20576 audio;

    ScrollRunnable(Audio20576 p_audio, ScrollView p_scrollView)
    {
        audio = p_audio;
        scrollView = p_scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
