/*
 * Makes Audio131187's current-time label blink when posted repeatedly. Each run reads
 * showTimeNext, shared with the activity, and then inverts it.
 */
package com.zalmenix.ilissa;

import android.view.View;

/**
 * Each run flips the time label between visible and invisible. Invisible keeps its space, so the
 * layout does not shift.
 */
final class SpinnerCallback implements Runnable {

    final Audio131187 activity;

    SpinnerCallback(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        // Before the label exists, a run does nothing and leaves the flag as it is.
        if (this.activity.currentTimeView != null) {
            if (this.activity.showTimeNext) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.showTimeNext = !this.activity.showTimeNext;
        }
    }

}
