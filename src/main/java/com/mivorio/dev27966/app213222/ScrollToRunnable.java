/*
 * Scrolls the given ScrollView to trackInfoScrollY, read when run rather than when built, with
 * horizontal offset 0.
 */
package com.mivorio.dev27966.app213222;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{

    final Audio20577 activity;
    final ScrollView scrollView;
    
    ScrollToRunnable(Audio20577 iActivity, ScrollView view)
    {
        activity = iActivity;
        scrollView = view;
    }
    
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

}
