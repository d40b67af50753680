/*
 * Joins the app's services in one Robolectric run. The constructor makes storage look mounted and
 * runs AsyncTasks inline. It also creates AudioService and AudioCacheService and registers their
 * binders, so a bindService with a matching intent connects at once. run() then acts as the
 * system: it drains the queue of started services, hands each intent to the matching service and
 * idles the main looper after each one.
 */
package com.zalmenix.ilissa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Joins the app's services for a run under Robolectric, which binds and starts none by itself:
 * AudioService and AudioCacheService are created and bound, and each service the app starts is run.
 */
final class AppServices {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    /** The actions of the services run, in order. */
    final List<String> started = new ArrayList<String>();

    AppServices() {
        // Code that checks the external storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each AsyncTask runs on the calling thread, so its work and its result are finished
        // within the looper idle that posted it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // The registered intent is matched against the intent the app binds with, so its action
        // and component must equal the app's own.
        bind(new Intent("com.zalmenix.ilissa.audio.action.START", null, app, AudioService.class),
                audioService.onBind(null));
        bind(new Intent("com.zalmenix.ilissa.AudioCache.action.START", null, app, AudioCacheService.class),
                cacheService.onBind(null));
    }

    private void bind(Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs what the app started, as Android would, until nothing more is started. */
    void run() throws Exception {
        // Runs posted main-thread work first, since that work is where services get started.
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is read again on each turn, so services started while one intent is handled
        // are run as well. The loop ends once none is left.
        for (Intent i = shadowOf(app).getNextStartedService(); null != i; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getAction());
            Class<?> type = Class.forName(i.getComponent().getClassName());
            if (type == AudioService.class) {
                // Every intent is delivered with flags 0 and start id 1.
                audioService.onStartCommand(i, 0, 1);
            } else if (type == AudioCacheService.class) {
                cacheService.onStartCommand(i, 0, 1);
            } else {
                // Any other started class is treated as an IntentService; asSubclass throws
                // ClassCastException if it is not one.
                IntentService service = Robolectric.buildIntentService(type.asSubclass(IntentService.class), i)
                        .create().get();
                // onHandleIntent is protected, and it must be declared by that class itself,
                // because getDeclaredMethod does not search superclasses.
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, i);
            }
            // Idling after each intent lets the service's posted results land before the next
            // intent is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
