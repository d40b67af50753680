/*
 * Starts activities by handing an ActivityStarter to ActivityNavigator, always calling
 * ActivityNavigator.prepare first and then navigate. launchActivityByName turns a name into a
 * class. If the class is an Activity, it starts it with FLAG_ACTIVITY_CLEAR_TOP. Otherwise it
 * creates the class with its no-argument constructor and calls its runIntent method with the
 * activity.
 */
package com.zalmenix.ilissa;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntent(Activity activity, Intent intent) {
        ActivityNavigator.prepare();
        ActivityNavigator.navigate(activity, new ActivityStarter(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String packageName,
            String relativeActivityName) {
        // The class name is the app's package name, a dot, then the packageName argument. For
        // example, "com.zalmenix.ilissa" and "player.Audio" give
        // "com.zalmenix.ilissa.player.Audio". relativeActivityName appears only in the not-found
        // log message.
        String activityName = activity.getPackageName() + "." + packageName;
        try {
            Class<?> activityClass = Class.forName(activityName);
            if (Activity.class.isAssignableFrom(activityClass)) {
                // The class is an Activity - start it.
                Intent intent = new Intent(activity, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityNavigator.prepare();
                ActivityNavigator.navigate(activity, new ActivityStarter(activity, intent));
            } else {
                // The class is not an Activity - instantiate it and call its runIntent method.
                Object classInstance = activityClass.newInstance();
                // getDeclaredMethods skips inherited methods, so runIntent must be declared on the
                // class itself. Every declared method with that name is invoked, and a failure
                // inside one is printed without stopping the loop.
                for (Method method : activityClass.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(classInstance, activity);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String errorMessage = "Unknown class '" + activityName + "' for '"
                    + relativeActivityName + "' activity.";
            Log.e("ActivityLauncher", errorMessage, e);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
