/*
 * Drives AudioPlayer against Robolectric's MediaPlayer shadow and a local HTTP server. Each test
 * builds tracks through the playlist parser, so the flag and request URL fields reach the player
 * as they do in the app. Every state the listener receives is recorded, and the tests wait or idle
 * the main looper until the expected state arrives. The tests cover resolving the stream URL from
 * the flag, resuming versus restarting a track, audio focus and noisy-audio handling, and the
 * static HTTP helpers.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager.WifiLock;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.music.MusicLoader;
import model.MusicItem;
import support.AppTest;
import support.LocalServer;

public class AudioPlayerTest extends AppTest {
    /**
     * Every state reported to the listener, in order. The tests look only for membership.
     */
    private final List<Integer> states = new ArrayList<>();
    private AudioPlayer player;

    @Before
    public void setUpPlayer() {
        player = new AudioPlayer(context);
        player.setListener(new PlaybackListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onCompletion() {
            }
        });
    }

    /** A track as the playlist parser makes it. */
    private static MusicItem track(String source, String flag, String urlget) {
        // The source is used as the track id too, and the given urlget becomes the request URL in
        // the config block.
        return MusicLoader.parseMusicList("{\"config\": {\"urlget\": \"" + urlget + "\"}, \"music\": [{\"id\": \""
                + source + "\", \"source\": \"" + source + "\", \"flag\": \"" + flag + "\"}]}", "music", "config").get(0);
    }

    /**
     * The player keeps its MediaPlayer in a private field, so reflection is needed to reach the
     * shadow's data source and volume.
     */
    private ShadowMediaPlayer mediaPlayer() throws Exception {
        Field field = AudioPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(player));
    }

    @Test
    public void aTrackResolvedByTheRequestApiPlaysTheUrlItReturns() throws Exception {
        // With flag 2, the player asks the request API. The expected query shows the track id and
        // force 0 appended after the configured "?v=" URL.
        try (LocalServer server = new LocalServer().route("/api", 200, "http://media.example.com/resolved.mp3")) {
            MusicItem item = track("abc", "2", server.url("/api?v="));
            player.play(item);
            // The lookup runs off the main thread, so the test waits for STATE_BUFFERING before it
            // checks the query.
            waitUntil(() -> states.contains(PlaybackStateCompat.STATE_BUFFERING));
            assertEquals("v=M08&id=abc&force=0", server.lastQuery);
            // The resolved address is written back into the item's stream URL.
            assertEquals("http://media.example.com/resolved.mp3", item.getStreamUrl());
        }
        // Idling past the preparation delay moves the player from buffering to playing.
        idle(600);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getState());
        assertTrue(player.isPlaying());
    }

    @Test
    public void fetchUrlTaskPlaysFlagZeroAsItIsAndRefusesWhatCannotBeResolved() throws Exception {
        // Flag 0 makes the player take the source as the data source with no lookup.
        MusicItem asItIs = track("local-stream", "0", "");
        player.play(asItIs);
        waitUntil(() -> states.contains(PlaybackStateCompat.STATE_BUFFERING));
        assertEquals(DataSource.toDataSource("local-stream"), mediaPlayer().getDataSource());

        // The request API's refusal is not played, and the wifi lock taken for the lookup is let go.
        try (LocalServer server = new LocalServer().route("/api", 200, "UNPLAYABLE")) {
            player.play(track("abc", "2", server.url("/api?v=")));
            waitUntil(() -> ShadowToast.shownToastCount() == 1);
        }
        assertEquals("Audio is not available", ShadowToast.getTextOfLatestToast());
        Field wifiLock = AudioPlayer.class.getDeclaredField("wifiLock");
        wifiLock.setAccessible(true);
        // A held lock would stay on after a failed lookup, which is why the test checks that it
        // was released.
        assertFalse(((WifiLock) wifiLock.get(player)).isHeld());

        // Flag 1 asks the stream resolver, whose page URL (a hidden constant) cannot be fetched here.
        player.play(track("xyz", "1", ""));
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Audio is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playResumesTheSameTrackInPlaceAndRestartsAnother() throws Exception {
        // These sources are full URLs. Although the flag is 1, they reach playback, unlike the
        // "xyz" track above.
        MusicItem first = track("http://media.example.com/1.mp3", "1", "");
        MusicItem second = track("http://media.example.com/2.mp3", "1", "");
        player.play(first);
        // 5600 ms of idle time, minus the preparation delay, leaves the position at 5000 ms or
        // more.
        idle(5600);
        player.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getState());
        int pausedAt = player.getCurrentPosition();
        assertTrue(pausedAt >= 5000);

        // Playing the paused track again resumes it at once, with no buffering and no change of
        // position.
        player.play(first);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getState());
        assertEquals(pausedAt, player.getCurrentPosition());

        // A different track is prepared from the start, so the player reports buffering and then a
        // position under one second.
        player.play(second);
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, player.getState());
        idle(600);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getState());
        assertTrue(player.getCurrentPosition() < 1000);

        // A pause while the stream is still preparing holds once it is ready.
        player.play(first);
        player.pause();
        idle(600);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getState());
        assertFalse(player.isPlaying());
    }

    @Test
    public void focusLossPausesAndDuckingLowersTheVolume() throws Exception {
        player.play(track("http://media.example.com/1.mp3", "1", ""));
        idle(600);
        // Ducking lowers the volume to 0.2 and keeps playing. Regaining focus restores 1.0.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, mediaPlayer().getLeftVolume(), 0.001f);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getState());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, mediaPlayer().getLeftVolume(), 0.001f);

        // A transient loss pauses until focus comes back.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getState());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getState());

        // A permanent loss pauses playback just as the transient loss did.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getState());
        assertEquals(false, player.isPlaying());
    }

    @Test
    public void unpluggedHeadphonesPausePlayback() {
        player.play(track("http://media.example.com/1.mp3", "1", ""));
        idle(600);
        // The player listens for ACTION_AUDIO_BECOMING_NOISY, and idle(0) delivers that broadcast
        // on the main looper.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getState());
    }

    @Test
    public void fetchHttpReportsTheStatusAndTheBodyOfA200() throws Exception {
        try (LocalServer server = new LocalServer().route("/ok", 200, "line one\nline two").route("/gone", 404, "")) {
            // Every body line is ended by \r, including the last. A 404 still returns its status
            // with an empty body.
            assertArrayEquals(new String[]{"200", "line one\rline two\r"}, AudioPlayer.fetchHttp(server.url("/ok")));
            assertArrayEquals(new String[]{"404", ""}, AudioPlayer.fetchHttp(server.url("/gone")));
            // An http URL gives no HTTPS connection.
            assertArrayEquals(new String[]{AudioPlayer.ERROR_CODE, ""}, AudioPlayer.fetchHttps(server.url("/ok")));
        }
        // A malformed URL gives ERROR_CODE and an empty body instead of throwing.
        assertArrayEquals(new String[]{AudioPlayer.ERROR_CODE, ""}, AudioPlayer.fetchHttp("no url"));
    }
}
