/*
 * Drives MusicActivity's sliding player panel and its navigation drawer under Robolectric,
 * checking which screen each action opens. Each test starts the main screen through startMain,
 * acts on it, then reads the result from the view state or from the intents the activity started.
 * Every check of a started screen takes the newest intent from the activity's shadow and removes
 * it, so each check sees only what the action just before it launched. Sliding and drawer moves
 * are run to their end with settle before their state is read.
 */
package audio.fairytales.arabian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

import audio.fairytales.arabian.R;
import support.AppTest;
import support.LocalServer;

/** The sliding player panel and the drawer. */
public class PanelAndDrawerTest extends AppTest {
    @Test
    public void theMiniBarExpandsThePanelAndBackCollapsesItThenOpensTheExitScreen() throws Exception {
        // The first Back press must only collapse the expanded panel; it is the second press, with
        // the panel already collapsed, that leaves for the exit screen.
        MusicActivity activity = startMain();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        activity.findViewById(R.id.slideBottomView).performClick();
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());

        activity.onBackPressed();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        // Null here shows that the collapsing Back started no screen, so the intent read at the
        // second press comes from that press alone.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fires a drawer item as a tap would, runs the work it posts, and returns the intent it
     * started, or null if it started none.
     */
    private static Intent select(MusicActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theDrawerOpensAboutMoreAppsShareAndClosesOnExit() throws Exception {
        MusicActivity activity = startMain();
        // The three items are fired one after another, and each check sees only its own intent
        // because taking the intent removes it.
        assertEquals(AboutActivity.class.getName(), select(activity, R.id.nav_about).getComponent().getClassName());
        assertEquals(Uri.parse(string(R.string.value_uri_more_app)), select(activity, R.id.nav_moreApp).getData());
        Intent share = select(activity, R.id.nav_send);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must end with the package name, so the message carries the app's own
        // store listing.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("audio.fairytales.arabian"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The intent this returns is not checked; the test only needs the drawer to be closed
        // afterwards.
        select(activity, R.id.nav_exit);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theListsAreHiddenInSingleListModeAndPlayPlaylistLoadsAnother() throws Exception {
        MusicActivity activity = startMain();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // With a single list configured, the drawer hides its entry for switching lists.
        assertFalse(menu.findItem(R.id.nav_lists).isVisible());

        // The served body is MusicActivityTest's remote list; the server stops at the end of the
        // block, after the new list has been read.
        try (LocalServer server = new LocalServer().route("/list2.json", 200, MusicActivityTest.REMOTE_LIST)) {
            activity.playPlaylist(2, server.url("/list2.json"));
            ListView list = activity.findViewById(R.id.musicList);
            // waitUntil gives up after about ten seconds without failing, so a load that never
            // arrives shows up in the assertions below.
            waitUntil(() -> list.getAdapter().getCount() == 1);
        }
        // Loading list 2 stores its number as the active list, and the title takes that number.
        assertEquals(2, appConfig().getInt(string(R.string.key_link_json_active), 0));
        assertEquals("Audio Streamer - List 2", activity.getTitle().toString());
    }
}
