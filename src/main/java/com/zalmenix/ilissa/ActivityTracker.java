/*
 * Screens call each hook from the matching lifecycle callback, with onCreate also taking the
 * content layout. Every body is empty, so the call order has no effect and a hook can be added or
 * dropped without changing behaviour.
 */
package com.zalmenix.ilissa;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad and analytics tracker, whose services this build does not have (ads are
 * not rebuilt): the lifecycle hooks do nothing, and onCreate puts no ad into the content layout.
 */
final class ActivityTracker {
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
