/*
 * Connects the app to a local analytics server and to Dropbox requests served from files, and lets
 * the main looper finish pending work. It then renders the window's decor view into an ARGB
 * bitmap, writes it as PNG and prints the first event the server received.
 */
package com.quatalor.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quatalor.stubs.AnalyticsServer;
import com.quatalor.stubs.DropboxFileServer;
import com.quatalor.sync.controller.DropboxSyncAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (not a test; the README runs it): launches the launcher activity under Robolectric
 * with the stand-ins of stubs/ and saves the Sync screen as target/sync-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AnalyticsServer analytics = AnalyticsTest.startServer(RuntimeEnvironment.getApplication());
        // Set before the activity starts, so every Dropbox client built afterwards reads and
        // writes files under target/dropbox.
        DropboxSyncAPI.sHttpRequestor = new DropboxFileServer(new File("target/dropbox"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main thread so the screen is complete before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/sync-screen.png")) {
            // PNG is lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Sync screen saved to target/sync-screen.png; first analytics event: "
                + analytics.events.poll(10, TimeUnit.SECONDS));
        analytics.stop();
    }
}
