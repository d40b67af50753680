package com.zalmenix.ilissa;

import android.view.View;

final class ScreenBlinkTask implements Runnable {
    final Audio130845 activity;

    ScreenBlinkTask(Audio130845 me) {
        activity = me;
    }

    @Override
    public void run() {
        if (activity.timeCurrentView != null) {
            if (activity.hasPendingAction) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Each run flips the flag, so repeated posts alternate the time view between visible
            // and invisible.
            activity.hasPendingAction = !activity.hasPendingAction;
        }
    }
}
