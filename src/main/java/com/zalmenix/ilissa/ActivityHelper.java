package com.zalmenix.ilissa;

import android.app.Activity;
import android.content.Intent;

final class ActivityHelper {
    /**
     * The intent of the activity's parent screen, or null when it has none.
     */
    static Intent getParentIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }
}
