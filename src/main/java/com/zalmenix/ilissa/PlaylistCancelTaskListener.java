package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class PlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio130838 activity;

    PlaylistCancelTaskListener(Audio130838 activity) {
        this.activity = activity;
    }

    /**
     * With no loader nothing happens; the dialog is not removed and the screen lock is untouched.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoLoader != null) {
            // cancel(true) may interrupt the loader's thread if it is running.
            activity.trackInfoLoader.cancel(true);
            activity.lockScreenOn();
            activity.releaseScreenOn();
            activity.removeDialog(3);
        }
    }
}
