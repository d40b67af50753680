/*
 * Drives a repeating toggle through a main-thread Handler: blink runs the step and then reposts
 * itself, so it keeps going until its pending post is removed.
 */
package com.zalmenix.ilissa;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks an indicator: while blinking, the step runnable is run on the main thread every half
 * second. The step toggles the view once per run; stopBlinking leaves the view as the last step
 * left it, so callers show it again themselves.
 */
final class IndicatorHelper {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            step.run();
            // Reposting this same runnable is what forms the chain, and stopBlinking breaks it by
            // removing exactly this runnable.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    IndicatorHelper(Runnable step) {
        this.step = step;
    }

    void startBlinking() {
        // Removing first keeps a second start from queuing a second chain of blink, which would
        // double the toggle rate; post then runs the first step at once, not after a delay.
        handler.removeCallbacks(blink);
        handler.post(blink);
    }

    void stopBlinking() {
        handler.removeCallbacks(blink);
    }
}
