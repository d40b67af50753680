/*
 * Removes the progress dialog and shows a long toast saying the track info could not be fetched.
 * Because it touches views, it has to run on the UI thread.
 */
package com.zalmenix.ilissa;

import android.widget.Toast;

final class AudioTrackInfoErrorRunnable implements Runnable {
    final Audio130989 activity;

    AudioTrackInfoErrorRunnable(Audio130989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio130989.ID_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
