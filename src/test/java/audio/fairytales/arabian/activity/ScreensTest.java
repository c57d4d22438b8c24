/*
 * Builds the About and Exit screens on their own and checks their texts, the links their buttons
 * open and that they close. The exit links are read from the intent each button starts, taken from
 * the activity's shadow. The last test registers a browser for the web link only, then stores a
 * config value and builds a fresh Exit screen that reads it.
 */
package audio.fairytales.arabian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import audio.fairytales.arabian.R;
import support.AppTest;

/** The About and Exit screens. */
public class ScreensTest extends AppTest {
    @Test
    public void aboutShowsItsThreeTextsAndATouchClosesIt() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(string(R.string.value_about_guide), ((TextView) about.findViewById(R.id.textViewAboutGuide)).getText().toString());
        assertEquals(string(R.string.value_about_content), ((TextView) about.findViewById(R.id.textViewAboutContent)).getText().toString());
        assertEquals(string(R.string.value_about_contact), ((TextView) about.findViewById(R.id.textViewAboutContact)).getText().toString());

        // Only a press is sent, with no release, so pressing the layout is enough to close the
        // screen.
        touch(about.findViewById(R.id.linearLayoutAbout), MotionEvent.ACTION_DOWN, 10);
        assertTrue(about.isFinishing());
    }

    @Test
    public void exitButtonsOpenTheirLinksAndCloseTheApp() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.imgButtonRateApp).performClick();
        Intent rate = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=audio.fairytales.arabian"), rate.getData());
        // Opening the rating link also closes the exit screen.
        assertTrue(exit.isFinishing());

        // A new screen is built because the first one is already finishing.
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.imgButtonExit).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void moreAppsFallsBackToTheWebAndHidesWhenTurnedOff() {
        // No app store here: the market link finds no activity, so the web link opens.
        shadowOf(context).checkActivities(true);
        // Only this web intent is given a matching activity below, so the market link resolves to
        // nothing and the button falls back to this one.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(string(R.string.value_uri_more_http)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.imgButtonMoreApp).performClick();
        // The started intent carries the web address, which shows the fallback was taken.
        assertEquals(web.getData(), shadowOf(exit).getNextStartedActivity().getData());

        // The string value False turns the button off; commit writes it before the next screen
        // reads it.
        appConfig().edit().putString(string(R.string.key_show_more_app_button), "False").commit();
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.INVISIBLE, exit.findViewById(R.id.imgButtonMoreApp).getVisibility());
    }
}
