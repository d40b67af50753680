/*
 * Passes a screen change straight through: navigate runs the starter at once on the caller's
 * thread, and prepare does nothing.
 */
package com.zalmenix.ilissa;

import android.app.Activity;

/**
 * The gate between screens, where an interstitial ad would show. This build has no ad service:
 * prepare does nothing and navigate goes straight on.
 */
final class ActivityNavigator {
    static void prepare() {
    }

    static void navigate(Activity activity, ActivityStarter starter) {
        starter.run();
    }
}
