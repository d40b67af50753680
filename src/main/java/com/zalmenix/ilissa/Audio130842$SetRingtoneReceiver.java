package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of {@link SetRingtoneService}.
 */
public class Audio130842$SetRingtoneReceiver extends BroadcastReceiver {
	/** Activity that is connected to us. */
	final Audio130842 mActivity;

	/**
	 * Initializes the receiver with the activity to connect.
	 * 
	 * @param activity
	 *            the activity that wishes to receive broadcasts via this
	 *            receiver instance.
	 */
	public Audio130842$SetRingtoneReceiver(Audio130842 activity) {
		super();
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Receives RINGTONE_SET and ERROR, the two actions the activity registers in onStart;
		// neither changes the activity.
		if (!"com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.zalmenix.ilissa.SetRingtoneService.ERROR".equals(action);
		}
	}
}
