/*
 * A HandlerBase whose overrides all decline: handle and canHandle return false, the priority is 0,
 * and isEnabled returns false.
 */
package com.zalmenix.ilissa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopHandlerA extends HandlerBase {
    @Override
    public boolean handle(Activity activity, ViewGroup root, HandlerOptions options) {
        return false;
    }

    @Override
    protected boolean canHandle(Activity activity, View view) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }
}
