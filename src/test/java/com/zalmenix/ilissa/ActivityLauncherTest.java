/*
 * Exercises ActivityLauncher. launchActivityByName resolves a short class name in this package and
 * then either starts an activity with CLEAR_TOP, calls runIntent(Activity) on a class that is not
 * an activity, or does nothing for an unknown name. startIntent must pass its intent through
 * unchanged.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /**
     * Static because the launcher makes its own Runner from the class name, so the call can be
     * observed only through shared state.
     */
    static Activity ranWith;

    static class Runner {
        public void runIntent(Activity activity) {
            ranWith = activity;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void launchesTheNamedActivityOnTop() {
        // The short name "ActivityLauncherTest$Target" must resolve to the nested Target class, so
        // the launcher adds this package's name in front of it.
        ActivityLauncher.launchActivityByName(activity, "ActivityLauncherTest$Target", "target");
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void runsRunIntentOnAClassThatIsNotAnActivity() {
        // Reset first, since the static field may still hold an activity from an earlier test.
        ranWith = null;
        ActivityLauncher.launchActivityByName(activity, "ActivityLauncherTest$Runner", "runner");
        assertSame(activity, ranWith);
        // The Runner path must start no activity at all.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownNameStartsNothing() {
        // An unknown name must neither throw out of the launcher nor start anything.
        ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "none");
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startIntentStartsItsIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ActivityLauncher.startIntent(activity, intent);
        assertSame(intent, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Public and static so it can be loaded by name and created without an enclosing instance.
     */
    public static class Target extends Activity {
    }
}
