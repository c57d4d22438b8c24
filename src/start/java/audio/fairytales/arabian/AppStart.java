package audio.fairytales.arabian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, run by the README's start command (not by the test run). Robolectric is the host: it
 * creates the Application from the manifest, and this launches the manifest's launcher activity,
 * lets the splash's second pass, follows the intent it started, waits for the playlist load and
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The device's decoder: every stream is a three-minute track, ready half a second after
        // it is asked for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 500));

        // The launcher activity comes from the merged manifest, so this follows whichever activity
        // the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // One second of main-looper time lets the splash's delayed step run and start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // This polls at most 300 times at 100 ms, about 30 seconds, while the loading dialog
        // shows. The sleep gives work off the main thread time to run, and idle then delivers what
        // it posted.
        for (int i = 0; i < 300 && loading != null && loading.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Toolbar toolbar = main.findViewById(R.id.toolbarMain);
        System.out.println(toolbar.getTitle());
        ListView list = main.findViewById(R.id.musicList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Cuts the trailing " | " and spaces that text() leaves, including those after the
            // last visible view.
            System.out.println("  " + text(adapter.getView(i, null, list)).replaceAll("[ |]+$", ""));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // This assumes an explicit intent; an implicit one has no component and getComponent()
        // would be null.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The texts of the visible TextViews in the view, joined by " | ". */
    private static String text(View view) {
        // A hidden view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
