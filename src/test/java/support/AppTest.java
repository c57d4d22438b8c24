package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ironsource.mediationsdk.IronSource;

import audio.fairytales.arabian.activity.MusicActivity;
import core.MusicPlayer;

/**
 * Base of the tests: Robolectric as the host, with ShadowMediaPlayer given the device's decoder
 * (every stream a three-minute track, ready half a second after it is asked for).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpDecoder() {
        // Set before each test, so it is in place before any activity creates a player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 500));
    }

    /** The player and IronSource are one per process; each test starts with new ones. */
    @After
    public void resetProcessState() throws Exception {
        // The field names must match the classes exactly. A mismatch throws NoSuchFieldException
        // and fails the test.
        setStatic(MusicPlayer.class, "instance", null);
        setStatic(IronSource.class, "appKey", null);
        setStatic(IronSource.class, "interstitialListener", null);
        setStatic(IronSource.class, "interstitialReady", false);
    }

    /** Opens the main screen and waits until its playlist load has finished. */
    protected MusicActivity startMain() throws InterruptedException {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Waits for the playlist load's progress dialog to close. If no such dialog is showing,
        // the wait ends at once.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        // Runs what the load posted as it finished.
        idle(0);
        return activity;
    }

    protected SharedPreferences appConfig() {
        // "appconfig" must match the preferences file the app uses.
        return context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
    }

    protected String string(int id) {
        return context.getString(id);
    }

    /** Runs the main looper's tasks that fall due within the time, moving the clock along. */
    protected static void idle(long millis) {
        // With 0, only the tasks already due are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the view's slide animation frame by frame, as drawing the screen does. */
    protected static void settle(View view) {
        // 100 rounds of 10 ms move the clock 1 s.
        for (int i = 0; i < 100; i++) {
            view.computeScroll();
            idle(10);
        }
    }

    /** A touch at x, halfway down the view. */
    protected static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now. The meta state is 0 and y is the view's middle.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
        idle(0);
    }

    /** Waits for work on other threads (loads, fetches) that reports on the main looper. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 × 50 ms = 10 s without failing, so the caller's asserts report the
        // timeout. The real sleep lets the other threads run, and idle() runs what they posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
