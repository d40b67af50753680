package com.zalmenix.ilissa;

import android.content.DialogInterface;

final class PlaylistDismissClickListener implements DialogInterface.OnClickListener {
    final Audio130838 activity;

    PlaylistDismissClickListener(Audio130838 activity) {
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
