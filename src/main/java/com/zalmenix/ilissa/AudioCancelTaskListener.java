/*
 * When the dialog is cancelled, cancels the activity's pending metadata task, interrupting it if
 * it is running, and removes the progress dialog so it is rebuilt the next time it is shown.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class AudioCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio130989 activity;

    AudioCancelTaskListener(Audio130989 activity) {
        this.activity = activity;
    }

    /**
     * With no task nothing happens; the dialog is not removed.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.removeDialog(Audio130989.ID_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
