/*
 * Blinks the elapsed-time view: each run applies mShowElapsedNext as visible or invisible, then
 * flips the flag, so repeated runs alternate.
 */
package com.zalmenix.ilissa;

import android.view.View;

final class ScreenBlinkTask implements Runnable {
    final Audio130842 activity;

    ScreenBlinkTask(Audio130842 me) {
        activity = me;
    }

    @Override
    public void run() {
        // With no view, the flag is left unchanged too.
        if (activity.mElapsedView != null) {
            if (activity.mShowElapsedNext) {
                activity.mElapsedView.setVisibility(View.VISIBLE);
            } else {
                activity.mElapsedView.setVisibility(View.INVISIBLE);
            }
            activity.mShowElapsedNext = !activity.mShowElapsedNext;
        }
    }
}
