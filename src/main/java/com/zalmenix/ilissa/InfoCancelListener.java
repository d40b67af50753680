/*
 * On dialog cancel, stops any running track-info loader, drops it and the pending item, and
 * removes DIALOG_GETTING_TRACK_INFO; with no loader, it does nothing.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio130842 activity;

    InfoCancelListener(Audio130842 me) {
        activity = me;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.mTrackInfoLoader != null) {
            activity.mTrackInfoLoader.cancel(true);
            activity.mTrackInfoLoader = null;
            activity.mPendingItem = null;
            activity.removeDialog(Audio130842.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
