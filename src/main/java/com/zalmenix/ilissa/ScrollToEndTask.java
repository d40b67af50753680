/*
 * When run, scrolls the given view to the vertical offset saved in mInfoScrollY, with the
 * horizontal offset always zero.
 */
package com.zalmenix.ilissa;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
    final Audio130842 activity;
    final ScrollView scrollView;

    ScrollToEndTask(Audio130842 me, ScrollView view) {
        activity = me;
        scrollView = view;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.mInfoScrollY);
    }
}
