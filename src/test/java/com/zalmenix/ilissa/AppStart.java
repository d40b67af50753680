/*
 * Opens every launcher screen the manifest declares, through the MAIN/LAUNCHER intent. The app's
 * services are joined by AppServices, and a StreamServer answers on port 8765. After the services
 * each screen started have run, the screen's window is drawn into a 480 by 800 bitmap and saved as
 * a PNG under target/.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import streamserver.StreamServer;

/**
 * The app's start under Robolectric: opens each launcher activity that the manifest declares, through its
 * MAIN/LAUNCHER intent, with the stand-in stream server running, and writes a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void opensEachLauncherScreen() throws Exception {
        AppServices services = new AppServices();
        Context context = services.app;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> screens = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly three launcher activities are expected; adding or removing one in the manifest
        // changes this number.
        assertEquals(3, screens.size());
        StreamServer server = StreamServer.start(8765);
        // The server is stopped in finally, so a failing screen does not leave port 8765 taken for
        // later tests.
        try {
            for (ResolveInfo screen : screens) {
                String name = screen.activityInfo.name;
                // The copied launcher intent, with its class set, keeps the MAIN action and
                // LAUNCHER category a real launch would deliver.
                Intent intent = new Intent(launcher).setClassName(context, name);
                // The class is loaded from a manifest name, hence the unchecked cast.
                Activity activity = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(name), intent).setup().visible().get();
                // The services the screen started are run before drawing, so the picture shows the
                // state they leave behind.
                services.run();
                // The file name is the simple class name: com.zalmenix.ilissa.Audio130842 gives
                // Audio130842.png. The target/ directory must already exist, or FileOutputStream
                // throws.
                writePng(activity.getWindow().getDecorView(),
                        new File("target", name.substring(name.lastIndexOf('.') + 1) + ".png"));
            }
        } finally {
            server.stop();
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // Exact measure specs and this layout fix the picture at 480 by 800 pixels, whatever the
        // emulated display is.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode the canvas draws real pixels into the bitmap.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
