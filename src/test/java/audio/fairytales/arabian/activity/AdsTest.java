/*
 * Starts the main screen with ad flags and unit ids written to the config preferences, then checks
 * which ad view fills the banner slot. It also checks that interstitials store their shown time
 * before the action they guard goes on. The cases fit this reading: each digit of a flag names a
 * network, where 1 is AdMob, 2 is IronSource and 0 is none. The first digit is tried first and the
 * second is the fallback, and a network without its id or key is passed over.
 */
package audio.fairytales.arabian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

import audio.fairytales.arabian.R;
import support.AppTest;

/** Ads through the stand-ins, as the config's flags and ids choose them. */
public class AdsTest extends AppTest {
    /**
     * Writes all three values in one commit before the activity starts, so the screen reads them
     * on creation. It returns null when the slot stays empty.
     */
    private View banner(String flag, String admobId, String ironKey) throws Exception {
        appConfig().edit().putString(string(R.string.key_flag_banner_music), flag)
                .putString(string(R.string.key_admob_banner_music_id), admobId)
                .putString(string(R.string.key_iron_source_app), ironKey).commit();
        LinearLayout slot = startMain().findViewById(R.id.bannerAdsChapter);
        idle(100);
        return slot.getChildCount() == 0 ? null : slot.getChildAt(0);
    }

    @Test
    public void theBannerComesFromTheFirstNetworkOfItsFlagOrFromTheFallback() throws Exception {
        // Sample for "21" with only an AdMob id: IronSource comes first but has no key, so the
        // fallback 1 gives an AdView. For "10" with only an IronSource key, AdMob has no id and 0
        // names no network, so the slot stays empty.
        assertTrue(banner("12", "banner-unit", "") instanceof AdView);
        assertTrue(banner("12", "", "iron-key") instanceof IronSourceBannerLayout);
        assertTrue(banner("21", "banner-unit", "") instanceof AdView);
        assertEquals(null, banner("12", "", ""));
        assertEquals(null, banner("10", "", "iron-key"));
        // A flag of one character names no fallback.
        assertEquals(null, banner("1", "", ""));
    }

    @Test
    public void nextShowsTheMusicSwitchAdOnceAnIntervalThenChangesTrack() throws Exception {
        String shownKey = string(R.string.key_time_interval_music_switch);
        // With no time stored yet, the music-switch interval counts as passed, so the first
        // forward press shows this ad.
        appConfig().edit().putString(string(R.string.key_flag_interstitial_music_switch), "121")
                .putString(string(R.string.key_admob_interstitial_music_switch_id), "switch-unit").commit();
        MusicActivity activity = startMain();
        idle(100);

        // The ad stores its shown time, and the track only changes afterwards, to the first title.
        activity.findViewById(R.id.btn_forward).performClick();
        idle(100);
        assertTrue(appConfig().contains(shownKey));
        long shownAt = appConfig().getLong(shownKey, 0);
        TextView title = activity.findViewById(R.id.text_songName);
        assertEquals("The First Night", title.getText().toString());

        // Within the interval the track changes at once.
        activity.findViewById(R.id.btn_forward).performClick();
        idle(100);
        assertEquals("The Merchant and the Spirit", title.getText().toString());
        // The stored time is unchanged, which shows that no second ad was shown within the
        // interval.
        assertEquals(shownAt, appConfig().getLong(shownKey, 0));
    }

    @Test
    public void aSongTappedWhilePlayingShowsTheMainExitAdThenTheExpandedPlayer() throws Exception {
        appConfig().edit().putString(string(R.string.key_flag_interstitial_main_exit), "121")
                .putString(string(R.string.key_admob_interstitial_main_exit_id), "exit-unit").commit();
        assertMainExitAdExpandsThePlayer();
    }

    @Test
    public void theMainExitAdFallsBackToIronSource() throws Exception {
        appConfig().edit().putString(string(R.string.key_flag_interstitial_main_exit), "121")
                .putString(string(R.string.key_iron_source_app), "iron-key").commit();
        assertMainExitAdExpandsThePlayer();
    }

    private void assertMainExitAdExpandsThePlayer() throws Exception {
        // The music-switch interval must have passed too; this flag leaves its timer alone.
        appConfig().edit().putString(string(R.string.key_flag_interstitial_music_switch), "101").commit();
        MusicActivity activity = startMain();
        idle(100);
        ((ListView) activity.findViewById(R.id.musicList)).getChildAt(0).performClick();
        idle(100);
        assertTrue(appConfig().contains(string(R.string.key_time_interval_main_exit)));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The sliding panel animates, so it has to settle before its state is read.
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
    }
}
