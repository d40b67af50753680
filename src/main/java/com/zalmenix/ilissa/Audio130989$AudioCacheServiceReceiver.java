/*
 * Broadcast receiver that keeps an Audio130989 in its activity field and takes no action in
 * onReceive.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio130989$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio130989 activity;

    public void onReceive(Context context, Intent intent) {
    }
}
