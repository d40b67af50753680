/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; both
 * branches are empty, so neither outcome changes the screen.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio131187$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio131187 activity;
	
	public Audio131187$SetRingtoneReceiver(Audio131187 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.zalmenix.ilissa.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
