/*
 * Plays tracks from the main screen and checks the panel texts, the row marks, the time counters
 * and the notification. The base class's decoder makes every track three minutes long and ready
 * 500 ms after it is asked for, so each test moves the main looper's clock with idle and reads the
 * times that result. Each test gets a fresh player, because the shared instance is cleared after
 * it.
 */
package audio.fairytales.arabian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import audio.fairytales.arabian.R;
import core.MusicPlayer;
import support.AppTest;

/** Playing the list's tracks from the main screen. */
public class PlaybackTest extends AppTest {
    private static String text(MusicActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the posted work straight after the click, so the effects of the click can be read at
     * once.
     */
    private static void click(MusicActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Reads the state field of the shared player, the check these tests use that playback has
     * begun.
     */
    private boolean playing() {
        return MusicPlayer.getInstance(context).state == 3;
    }

    @Test
    public void tappingARowBuffersThenPlaysItsTrack() throws Exception {
        MusicActivity activity = startMain();
        ListView list = activity.findViewById(R.id.musicList);
        list.getChildAt(1).performClick();
        idle(0);
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pgPlayPauseLayout).getVisibility());

        // 600 ms covers the decoder's 500 ms preparation, so the track is playing by now.
        idle(600);
        assertTrue(playing());
        assertEquals("The Merchant and the Spirit", text(activity, R.id.text_songName));
        assertEquals("Old Tales", text(activity, R.id.txt_bottom_SongAlb));
        assertEquals("04:00", text(activity, R.id.slidepanel_time_total));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pgPlayPauseLayout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.song_playing).getVisibility());
        // Only the row being played shows its playing mark; the row before it has the mark gone.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.song_playing).getVisibility());

        idle(3000);
        // Three seconds of play show as 00:03 in both the expanded panel and the bottom bar.
        assertEquals("00:03", text(activity, R.id.slidepanel_time_progress));
        assertEquals("00:03", text(activity, R.id.slidepanel_time_progress_bottom));
        assertFalse(buffering.isShowing());

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("The Merchant and the Spirit", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MusicActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void thePlayButtonStartsTheFirstTrackThenPausesAndResumes() throws Exception {
        MusicActivity activity = startMain();
        // With no track chosen yet, Play starts the first one in the list.
        click(activity, R.id.btn_play);
        idle(2600);
        assertTrue(playing());
        assertEquals("The First Night", text(activity, R.id.text_songName));

        click(activity, R.id.btn_play);
        assertFalse(MusicPlayer.getInstance(context).isPlaying());
        idle(5000);
        // Play ran from 500 ms to 2600 ms, about 2.1 s, and five seconds of pause leave the
        // counter at 00:02.
        assertEquals("00:02", text(activity, R.id.slidepanel_time_progress));

        click(activity, R.id.btn_play);
        assertTrue(playing());
        idle(1000);
        // After resuming, one more second brings the total to about 3.1 s, shown as 00:03.
        assertEquals("00:03", text(activity, R.id.slidepanel_time_progress));
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndStopAtItsEnds() throws Exception {
        MusicActivity activity = startMain();
        // Forward from no selection picks the first track; the list has three tracks, so the
        // fourth press stays on the last one.
        String[] titles = {"The First Night", "The Merchant and the Spirit", "The Fisherman", "The Fisherman"};
        for (String title : titles) {
            click(activity, R.id.btn_forward);
            assertEquals(title, text(activity, R.id.text_songName));
        }
        // Backward stops at the first track in the same way.
        for (String title : new String[]{"The Merchant and the Spirit", "The First Night", "The First Night"}) {
            click(activity, R.id.btn_backward);
            assertEquals(title, text(activity, R.id.text_songName));
        }
    }

    @Test
    public void aTrackThatEndsStartsTheNext() throws Exception {
        MusicActivity activity = startMain();
        click(activity, R.id.btn_play);
        // Preparation takes 500 ms and the track lasts 180000 ms, so it ends near 180500 ms; the
        // extra second leaves room for the switch to the next track.
        idle(180_000 + 1000);
        assertEquals("The Merchant and the Spirit", text(activity, R.id.text_songName));
        // The next track needs its own 500 ms of preparation before it plays.
        idle(600);
        assertTrue(playing());
    }

    @Test
    public void movingTheSliderSeeksAndResumesFromPause() throws Exception {
        MusicActivity activity = startMain();
        click(activity, R.id.btn_play);
        idle(600);
        View slider = activity.findViewById(R.id.audio_progress_control);
        // The middle of the slider stands for half of 180000 ms, 90000 ms or 01:30.
        float middle = slider.getWidth() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, middle);
        touch(slider, MotionEvent.ACTION_UP, middle);
        idle(1000);
        assertTrue(playing());
        // Only the first four characters are compared, so a second of play after the seek, 01:30
        // or 01:31, passes either way.
        assertEquals("01:3", text(activity, R.id.slidepanel_time_progress).substring(0, 4));

        // This pauses the track, so the seek below must resume playback by itself.
        click(activity, R.id.btn_play);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 4f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 4f);
        idle(1000);
        assertTrue(playing());
        // A quarter of 180000 ms is 45000 ms, shown as 00:4 followed by a digit.
        assertEquals("00:4", text(activity, R.id.slidepanel_time_progress).substring(0, 4));
    }
}
