/*
 * Checks that the about dialog built for a running activity shows the app's version name.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogFactoryTest {

    @Test
    public void showsTheManifestVersionName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialogFactory.createAboutDialog(activity);
        // The view is looked up only after show, once the dialog has been created and its content
        // set.
        dialog.show();
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        // The expected text is the manifest's versionName after a "Version " prefix, so changing
        // either one breaks this check.
        assertEquals("Version 1.0", version.getText().toString());
    }
}
