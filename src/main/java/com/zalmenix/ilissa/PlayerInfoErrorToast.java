/*
 * Error path for a track-info fetch: removes the progress dialog and shows a long toast, leaving
 * metadataTask and pendingItem untouched.
 */
package com.zalmenix.ilissa;

import android.widget.Toast;

final class PlayerInfoErrorToast implements Runnable {

    final Audio131187 activity;

    PlayerInfoErrorToast(Audio131187 a) {
        this.activity =  a;
    }

    @Override
    public final void run() {
    this.activity.removeDialog(Audio131187.GETTING_INFO_DIALOG_ID);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
