package com.zalmenix.ilissa;

/**
 * Each run flips the time label between visible and invisible. Invisible keeps its space, so the
 * layout does not shift.
 */
final class BlinkVisibility implements Runnable {

    final Audio131302 activity;

    BlinkVisibility(Audio131302 a) {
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
