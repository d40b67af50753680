/*
 * Wraps one startActivity call as a Runnable so that ActivityNavigator.navigate decides when it
 * runs. The activity and intent are fixed at construction.
 */
package com.zalmenix.ilissa;

import android.app.Activity;
import android.content.Intent;

final class ActivityStarter implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
