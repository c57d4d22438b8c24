/*
 * Starts the main screen against preferences, a local HTTP server and a JSON file given as the
 * database URL. It checks where the playlist comes from: the bundled list with no link, and a
 * stored link's list once that is set. It also checks that a remote config block is saved and then
 * applied on the next start. The remaining tests cover the kill-switch statuses, the
 * install-source check, and the database refresh that stores playlist links for later starts.
 */
package audio.fairytales.arabian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import audio.fairytales.arabian.R;
import support.AppTest;
import support.LocalServer;

/** The main screen's playlist load, remote config, kill switch and database link refresh. */
public class MusicActivityTest extends AppTest {
    /**
     * One remote track, plus a config block that sets an interval, hides the More apps item and
     * leaves the break message blank.
     */
    static final String REMOTE_LIST = "{\"music\": [{\"id\": \"9\", \"site\": \"http://media.example.com/\","
            + " \"source\": \"r.mp3\", \"flag\": \"1\", \"title\": \"Remote Tale\", \"album\": \"Remote\","
            + " \"duration\": \"100\", \"image\": \"r.jpg\"}], \"FIREBASE\": {\"INTERVAL\": {\"INTERVAL_MUSIC_SWITCH\": \"30\"},"
            + " \"MOREAPP\": {\"SHOW_MORE_APP_MENU\": \"false\"}, \"BREAKPOINT\": {\"BREAK_MESSAGE\": \" \"}}}";

    /**
     * Keeps a database URL set by one test from reaching the next.
     */
    @After
    public void clearDatabaseUrl() {
        System.clearProperty("firebase.database.url");
    }

    /**
     * Builds the row's view straight from the adapter, so the result does not depend on layout or
     * scrolling.
     */
    private static String row(MusicActivity activity, int position) {
        ListView list = activity.findViewById(R.id.musicList);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void withoutANetworkTheBundledPlaylistShowsAndTheRefreshTimeIsNotSaved() throws Exception {
        MusicActivity activity = startMain();
        assertEquals("Audio Streamer", ((Toolbar) activity.findViewById(R.id.toolbarMain)).getTitle().toString());
        // With no stored link, the list comes from the bundled playlist. It has three tracks, the
        // third titled "The Fisherman".
        assertEquals(3, ((ListView) activity.findViewById(R.id.musicList)).getAdapter().getCount());
        assertEquals("The Fisherman", row(activity, 2));
        // The refresh time is written only after a network load, so a fallback leaves it unset.
        assertFalse(appConfig().contains(string(R.string.key_browser_music_time)));
    }

    @Test
    public void aStoredLinkIsLoadedAndItsConfigSavedAndApplied() throws Exception {
        try (LocalServer server = new LocalServer().route("/list.json", 200, REMOTE_LIST)) {
            appConfig().edit().putString(string(R.string.key_link_json_1), server.url("/list.json")).commit();
            MusicActivity activity = startMain();
            assertEquals("Remote Tale", row(activity, 0));
        }
        assertTrue(appConfig().contains(string(R.string.key_browser_music_time)));
        assertEquals("30", appConfig().getString(string(R.string.key_flag_interval_music_switch), null));
        assertEquals("false", appConfig().getString(string(R.string.key_show_more_app_menu), null));
        // Values the config leaves out keep their defaults.
        assertFalse(appConfig().contains(string(R.string.key_flag_banner_music)));

        // The next start, now from the cache, hides the More apps menu item.
        MusicActivity next = startMain();
        assertEquals("Remote Tale", row(next, 0));
        NavigationView nav = next.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_moreApp).isVisible());
    }

    @Test
    public void killSwitchStatusOneOpensItsUriAndCloses() throws Exception {
        // Status 1 opens the stored URI and finishes the activity during startup.
        appConfig().edit().putString(string(R.string.key_break_status), "1")
                .putString(string(R.string.key_break_uri), "market://details?id=new.app").commit();
        MusicActivity activity = startMain();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=new.app"), opened.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void killSwitchStatusTwoAsksWithADialogThatCannotBeCancelled() throws Exception {
        // A version list without this version (1.0) changes nothing.
        appConfig().edit().putString(string(R.string.key_break_status), "2")
                .putString(string(R.string.key_break_version), "0.9, 2.0").commit();
        startMain();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The trailing space after "1.0" still matches, so list entries are compared after
        // trimming.
        appConfig().edit().putString(string(R.string.key_break_version), "0.9, 1.0 ").commit();
        MusicActivity activity = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // No break URI is stored here, so the button opens the default from
        // R.string.value_break_uri.
        assertEquals(Uri.parse(string(R.string.value_break_uri)), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInstallSourceCheckStopsAnAppFromAnotherInstallerOrPackage() throws Exception {
        // A package list that contains this app's package raises no dialog.
        appConfig().edit().putString(string(R.string.key_install_package), "audio.fairytales.arabian,other").commit();
        startMain();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Once an install source is stored as well, a non-cancelable dialog appears, so the test
        // runtime's installer does not match that source.
        appConfig().edit().putString(string(R.string.key_install_source), "com.android.vending").commit();
        startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void anExpiredDatabaseIntervalSavesTheLinksThatTheNextStartLoads() throws Exception {
        try (LocalServer server = new LocalServer().route("/list.json", 200, REMOTE_LIST)) {
            // A temporary JSON file serves as the database, reached through the
            // firebase.database.url system property as a file URI.
            File database = File.createTempFile("database", ".json");
            try (FileWriter out = new FileWriter(database)) {
                out.write("{\"app\": {\"json\": {\"link1\": \"" + server.url("/list.json") + "\", \"link2\": \"x\", \"link3\": \"list3.json\"}}}");
            }
            System.setProperty("firebase.database.url", database.toURI().toString());
            startMain();
            // The refresh runs in the background. Its stored time is written last, so waiting for
            // it means the links are saved.
            waitUntil(() -> appConfig().contains(string(R.string.key_firebase_time)));
            assertEquals(server.url("/list.json"), appConfig().getString(string(R.string.key_link_json_1), null));
            // link2 "x" is not saved, while "list3.json" is stored as it stands.
            assertFalse(appConfig().contains(string(R.string.key_link_json_2)));
            assertEquals("list3.json", appConfig().getString(string(R.string.key_link_json_3), null));

            // The next start loads link1 from the server and shows its track.
            assertEquals("Remote Tale", row(startMain(), 0));
        }
    }

    @Test
    public void withoutADatabaseUrlNothingIsSaved() throws Exception {
        // Half a second of sleep followed by an idle gives any background refresh time to finish
        // before the preferences are checked.
        startMain();
        Thread.sleep(500);
        idle(0);
        assertFalse(appConfig().contains(string(R.string.key_firebase_time)));
        assertNull(appConfig().getString(string(R.string.key_link_json_1), null));
    }
}
