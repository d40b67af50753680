/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked.
 * The which argument is ignored.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class AudioDismissClickListener implements DialogInterface.OnClickListener {
    final Audio130989 activity;

    AudioDismissClickListener(Audio130989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
