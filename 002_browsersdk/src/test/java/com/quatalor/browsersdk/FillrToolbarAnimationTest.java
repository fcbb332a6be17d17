/*
 * Robolectric tests that drive FillrToolbarAnimation through FillrToolbarView, stepping the paused
 * main looper by hand. They check that a slide-up keeps the toolbar hidden until it ends and
 * ignores a shake sent meanwhile. They also check that a shake animates both the text and the icon
 * and then clears the in-progress state.
 */
package com.quatalor.browsersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FillrToolbarAnimationTest {
    private FillrToolbarView toolbar;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        toolbar = new FillrToolbarView(activity, null);
        toolbar.setVisibility(View.INVISIBLE);
        activity.setContentView(toolbar);
        // Runs the tasks that setup posted, so a test's first looper task is its own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slideUpShowsToolbarAndIgnoresShakeWhileRunning() {
        long start = SystemClock.uptimeMillis();
        toolbar.slideUp();
        toolbar.shake();
        // A shake let through would run to its end here and reset the state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.mToolbarAnimation.animationInProgress());
        // The toolbar stays INVISIBLE while the slide-up runs; the check after the extra second
        // shows it becomes VISIBLE only when the run ends.
        assertEquals(View.INVISIBLE, toolbar.getVisibility());

        // Frame by frame to 800 ms: the toolbar's slide ends at about 700 ms, while the text and
        // icon slides, started at 550 ms, go on, and the run stays in progress.
        while (SystemClock.uptimeMillis() < start + 800) {
            // runOneTask moves the paused clock to the next task, so the loop checks the state at
            // every animation frame and not only at the end.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(toolbar.mToolbarAnimation.animationInProgress());
        }
        assertNotNull(toolbar.getAutofillTextView().getAnimation());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(toolbar.mToolbarAnimation.animationInProgress());
    }

    @Test
    public void shakeRunsOnTextAndIconThenResets() {
        toolbar.shake();
        // One task starts the shake on both views without letting it finish.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(toolbar.getAutofillTextView().getAnimation());
        assertNotNull(toolbar.getAutofillIcon().getAnimation());
        assertTrue(toolbar.mToolbarAnimation.animationInProgress());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.mToolbarAnimation.animationInProgress());
    }
}
