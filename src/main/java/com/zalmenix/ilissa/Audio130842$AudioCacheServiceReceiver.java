package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts of the cache service.
 */
public class Audio130842$AudioCacheServiceReceiver extends BroadcastReceiver {
	/** The activity connected to us. */
	Audio130842 mActivity;

	/**
	 * Every broadcast is ignored, and mActivity is not assigned in this class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing to update.
	}
}
