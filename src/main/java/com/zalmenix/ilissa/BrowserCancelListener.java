/*
 * Cancel handler for the track-info dialog: cancelling the dialog sets the activity's
 * showingTrackInfo flag back to false.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class BrowserCancelListener implements DialogInterface.OnCancelListener {

    final Audio131187 activity;

    BrowserCancelListener(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }

}
