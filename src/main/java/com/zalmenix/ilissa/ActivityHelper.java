/*
 * Static helpers the screens share for the action bar, the options menu and Up navigation. The
 * theme methods are fixed: one title, theme id 0, and styling hooks with empty bodies.
 * handleMenuItem is the only one with branches, and it relies on getParentIntent for the Up case.
 */
package com.zalmenix.ilissa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

final class ActivityHelper {
    /**
     * The app's name, for the share text when nothing is playing. The app has one theme, so the
     * theme id does not change it.
     */
    static String getAppTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /**
     * The app has one theme, Theme.Sherlock, set in the manifest; its id here is 0.
     */
    static int getThemeId(Context context) {
        return 0;
    }

    /**
     * Shows the Up arrow when homeAsUp is true. The screens always pass false as the second
     * argument, and no caller shows what it would change.
     */
    static void setupActionBar(ActionBar actionBar, boolean unused, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Styles the action bar for the theme id; the one theme needs nothing beyond the manifest's.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    /**
     * Called from onStart, like applyTheme; nothing to do for the one theme.
     */
    static void updateActionBar(ActionBar actionBar, int themeId) {
    }

    /**
     * Handles the items of R.menu.default_options_menu and the Up arrow. About opens dialog 0,
     * which every screen builds as the About dialog. Returns true when the item was handled.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Dispatches on the item id. Any id other than About or Up returns false, so the calling
        // screen's own menu handling can still take it.
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(0);
                return true;
            case android.R.id.home:
                Intent parent = getParentIntent(activity);
                if (parent != null) {
                    // With CLEAR_TOP, a parent already in the back stack comes to the front and
                    // the screens above it are closed, instead of a second copy being stacked.
                    parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(parent);
                }
                // The screen finishes even when there is no parent, so Up always leaves it. When
                // there is a parent, it has already been started above.
                activity.finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * The intent of the activity's parent screen, or null when it has none.
     */
    static Intent getParentIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }
}
