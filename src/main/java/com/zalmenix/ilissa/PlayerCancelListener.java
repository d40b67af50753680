/*
 * Cancel handler for the player's track-info dialog; cancelling resets showingTrackInfo to false
 * on the activity.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {

    final Audio131187 activity;

    PlayerCancelListener(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }

}
