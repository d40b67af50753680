/*
 * Computes the home-as-up choice on the first call and returns that cached answer afterwards,
 * ignoring the arguments of later calls.
 */
package com.zalmenix.ilissa;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeAsUpSetting) {
        if (!this.homeAsUpChecked) {
            // Any setting other than "none", null included, gives true without looking up a parent
            // intent.
            this.homeAsUp = !"none".equals(homeAsUpSetting) || ActivityHelper.getParentIntent(activity) != null;
            this.homeAsUpChecked = true;
        }
        return this.homeAsUp;
    }
}
