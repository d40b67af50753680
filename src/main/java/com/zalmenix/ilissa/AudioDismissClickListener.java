package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class AudioDismissClickListener implements DialogInterface.OnClickListener {
    final Audio130836 activity;

    AudioDismissClickListener(Audio130836 activity) {
        this.activity = activity;
    }

    /**
     * Any button clears the flag, whatever value which holds.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
