/*
 * Defines an abstract contract only: subclasses supply handle, which works on an activity's root
 * view group with options, and the checks canHandle, getPriority and isEnabled; no behaviour is
 * defined here.
 */
package com.zalmenix.ilissa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A handler that may place content (such as an ad banner) into a screen's layout.
 */
public abstract class HandlerBase {
    public abstract boolean handle(Activity activity, ViewGroup root, HandlerOptions options);

    protected abstract boolean canHandle(Activity activity, View view);

    protected abstract int getPriority();

    protected abstract boolean isEnabled();
}
