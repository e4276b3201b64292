/*
 * Scrolls the given scroll view to x 0 and the Audio20580 trackInfoScrollY value read at run time.
 */
package com.mivorio.dev27966.app213222;

import android.widget.ScrollView;

final class ScrollToOffsetTask implements Runnable {
    final Audio20580 owner;
    final ScrollView scrollView;

    ScrollToOffsetTask(Audio20580 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
