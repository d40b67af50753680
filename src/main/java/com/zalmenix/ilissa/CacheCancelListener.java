package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnCancelListener {
    final Audio130842 activity;

    CacheCancelListener(Audio130842 me) {
        activity = me;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears mShowingTrackInfo, the same as the button does.
        activity.mShowingTrackInfo = false;
    }
}
