/*
 * Runs the toolbar's full sequence once in a Robolectric activity with native graphics. A slide-up
 * and then a shake each get time on the paused main looper to finish. It then prints whether the
 * toolbar became visible and renders the whole window into a PNG.
 */
package com.quatalor.browsersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The browser SDK's short example (not a test; the README runs it): a browser activity embeds
 * FillrToolbarView, slides it up, shakes it and saves target/toolbar-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarExample {
    @Test
    public void run() throws Exception {
        Activity browser = Robolectric.setupActivity(Activity.class);
        FillrToolbarView toolbar = new FillrToolbarView(browser, null);
        toolbar.setVisibility(View.INVISIBLE);
        // MATCH_PARENT width with WRAP_CONTENT height gives the toolbar the window's width and
        // only its own content's height.
        browser.setContentView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        toolbar.slideUp();
        // One second covers the whole slide-up; a shake sent before it ends would be ignored while
        // the slide-up is in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        toolbar.shake();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Toolbar visible after slide-up: " + (toolbar.getVisibility() == View.VISIBLE));

        View screen = browser.getWindow().getDecorView();
        // Sized from the decor view, which must have been laid out by the looper runs above; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/toolbar-example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
