/*
 * Checks that the splash screen opens the main screen after a delay, and only while it is still
 * open. The clock is moved in steps around the one-second mark: at 800 ms nothing has started, at
 * 1100 ms the main screen has.
 */
package audio.fairytales.arabian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;

public class SplashActivityTest extends AppTest {
    @Test
    public void opensTheMainScreenAfterOneSecond() {
        // The image loader must already be set up before any screen is built.
        assertTrue(ImageLoader.getInstance().isInited());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        idle(800);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        // The splash closes itself once it hands over to the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashClosedWithinTheSecondOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is torn down well within its delay, so the pending hand-over must not start
        // anything.
        splash.pause().stop().destroy();

        idle(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
