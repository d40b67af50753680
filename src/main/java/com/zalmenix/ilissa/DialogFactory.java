package com.zalmenix.ilissa;

import android.app.Dialog;
import android.content.Context;

final class DialogFactory {
    /**
     * The About dialog (dialog 0).
     */
    static Dialog create(Context context) {
        return AboutDialogFactory.createAboutDialog(context);
    }
}
