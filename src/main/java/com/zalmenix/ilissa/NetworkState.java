/*
 * Answers connectivity queries from a static application context. init must run before
 * isAvailable, or the null context throws NullPointerException.
 */
package com.zalmenix.ilissa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the network can be used for cache work. AudioCacheService gives it its context when it
 * is created.
 */
final class NetworkState {
    private static Context context;

    private NetworkState() {
    }

    static void init(Context c) {
        // Keeping the application context rather than the caller's means a short-lived activity
        // context is not retained.
        context = c.getApplicationContext();
    }

    /** True when there is a connected network. */
    static boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
}
