/*
 * Button handler for the track-info dialog: any button (whichButton is ignored) clears
 * showingTrackInfo, marking the dialog as no longer open.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class BrowserClickListener implements DialogInterface.OnClickListener {

    final Audio131187 activity;

    BrowserClickListener(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.activity.showingTrackInfo = false;
    }

}
