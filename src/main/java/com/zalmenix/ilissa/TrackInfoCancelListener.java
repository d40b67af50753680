/*
 * Clears Audio130989's showingTrackInfo when the track info dialog is cancelled, for example with
 * the back key.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio130989 activity;

    TrackInfoCancelListener(Audio130989 activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the dialog clears the flag just as the button listener does.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
