package com.mivorio.dev27966.app213222;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio20581 owner;

    BlinkRunnable2(Audio20581 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.timeCurrent != null) {
            if (owner.blinkState) {
                owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // Each run flips blinkState, so repeated runs alternate the time label between
            // visible and hidden.
            owner.blinkState = !owner.blinkState;
        }
    }
}
