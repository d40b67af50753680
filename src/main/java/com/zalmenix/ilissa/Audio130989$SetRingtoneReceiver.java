/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, for which
 * Audio130989.onStart registers it, and keeps the activity passed to its constructor; onReceive
 * only compares the action.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio130989$SetRingtoneReceiver extends BroadcastReceiver {
    public Audio130989$SetRingtoneReceiver(Audio130989 audio) {
        super();
        activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.zalmenix.ilissa.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Final; set once in the constructor.
     */
    final Audio130989 activity;
}
