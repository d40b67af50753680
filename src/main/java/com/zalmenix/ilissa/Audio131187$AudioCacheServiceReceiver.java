package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts cache service broadcasts without acting on them; the activity field is not read here.
 */
public class Audio131187$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio131187 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling here
	}
}
