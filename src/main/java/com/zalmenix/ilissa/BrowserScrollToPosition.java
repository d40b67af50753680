/*
 * Runnable that restores a ScrollView to the vertical offset stored in trackInfoScrollY; the
 * horizontal offset is always set to 0.
 */
package com.zalmenix.ilissa;

import android.widget.ScrollView;

final class BrowserScrollToPosition implements Runnable {

    final Audio131187 activity;
    final ScrollView scrollView;

    BrowserScrollToPosition(Audio131187 a, ScrollView sv) {
        this.activity = a;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }

}
