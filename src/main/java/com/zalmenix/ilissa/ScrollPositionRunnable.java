/*
 * Scrolls a ScrollView back to the offset the Audio130989 screen saved. The value is read when the
 * runnable runs, not when it is built.
 */
package com.zalmenix.ilissa;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
    final Audio130989 activity;
    final ScrollView view;

    ScrollPositionRunnable(Audio130989 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Restores only the vertical offset saved in trackInfoScrollY; x is always 0.
     */
    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
