/*
 * init has an empty body, so calling it from onCreate changes nothing.
 */
package com.zalmenix.ilissa;

import android.app.Activity;

/**
 * The app-wide hook at the end of a screen's onCreate. The app has nothing to set up there.
 */
final class ApplicationHelper {
    static void init(Activity activity) {
    }
}
