/*
 * Listener for a dialog button that keeps the activity it updates; a click marks the track-info
 * dialog as no longer showing.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Audio130842 activity;

    DialogDismissListener(Audio130842 me) {
        activity = me;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears mShowingTrackInfo, whichever one was pressed.
        activity.mShowingTrackInfo = false;
    }
}
