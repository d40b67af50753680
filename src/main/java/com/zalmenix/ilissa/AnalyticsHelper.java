/*
 * isEnabled always returns false, whatever state the app is in.
 */
package com.zalmenix.ilissa;

/**
 * Stand-in for the analytics service, which this build does not have: it is never enabled.
 */
final class AnalyticsHelper {
    static boolean isEnabled() {
        return false;
    }
}
