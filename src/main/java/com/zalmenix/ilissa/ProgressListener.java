/*
 * Makes an Audio130989 screen's current-time label blink when it is posted repeatedly. Each run
 * shows or hides the label according to showTimeNext, then flips that shared flag.
 */
package com.zalmenix.ilissa;

import android.view.View;

final class ProgressListener implements Runnable {
    final Audio130989 activity;

    ProgressListener(Audio130989 activity) {
        this.activity = activity;
    }

    /**
     * Toggles visibility once per run and never reposts itself, so blinking needs repeated posts;
     * nothing changes while timeCurrentView is null.
     */
    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.showTimeNext) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.showTimeNext = !activity.showTimeNext;
        }
    }
}
