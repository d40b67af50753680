/*
 * Removes DIALOG_GETTING_TRACK_INFO, then shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.zalmenix.ilissa;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable {
    final Audio130842 activity;

    TrackInfoFailedTask(Audio130842 me) {
        activity = me;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio130842.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
