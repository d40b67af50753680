package com.zalmenix.ilissa;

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
        if (this.activity.currentTimeView != null) {
            if (this.activity.dirty) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.dirty = !this.activity.dirty;
        }
    }

}
