/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class AudioDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio130989 activity;

    AudioDismissCancelListener(Audio130989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
