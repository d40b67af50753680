package com.zalmenix.ilissa;

import android.view.View;

final class AudioBlinkRunnable implements Runnable {
    final Audio130838 activity;

    AudioBlinkRunnable(Audio130838 activity) {
        this.activity = activity;
    }

    /**
     * Toggles visibility once per run and never reposts itself, so blinking needs repeated posts;
     * nothing changes while timeCurrentView is null.
     */
    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkOn) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
