/*
 * Cancelling the fetching-info progress dialog aborts the running metadata task and drops the item
 * that was waiting for its result.
 */
package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class BrowserCancelTask implements DialogInterface.OnCancelListener {

    final Audio131187 activity;

    BrowserCancelTask(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task stored, the handler does nothing, so repeated cancels have no effect and
        // the dialog is removed only here.
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.metadataTask = null;
            this.activity.removeDialog(Audio131187.GETTING_INFO_DIALOG_ID);
        }
    }

}
