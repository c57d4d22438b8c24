package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import model.AppConfig;
import model.MusicItem;
import support.AppTest;
import support.LocalServer;

public class MusicLoaderTest extends AppTest {
    /**
     * The playlist fixture holds a config block with a user agent and a request URL, and two
     * tracks. The second track has no site, flag, title or album. A FIREBASE block gives a blank
     * INTERVAL_FIREBASE, one flag, one banner id, one interval and one app key.
     */
    static final String PLAYLIST = "{\"config\": {\"agent\": \"UA\", \"urlget\": \"http://api/\"},"
            + " \"music\": [{\"id\": \"7\", \"site\": \"http://h/\", \"source\": \"a.mp3\", \"flag\": \"2\","
            + " \"title\": \"Tale\", \"album\": \"Book\", \"duration\": \"60\", \"image\": \"c.jpg\"},"
            + " {\"id\": \"8\", \"source\": \"b\", \"image\": \"d.jpg\"}],"
            + " \"FIREBASE\": {\"INTERVAL_FIREBASE\": \" \", \"ADSFLAG\": {\"FLAG_BANNER_MUSIC\": \"21\"},"
            + " \"ADMOB\": {\"BANNER_MUSIC_ID\": \"banner-id\"}, \"INTERVAL\": {\"INTERVAL_MUSIC_SWITCH\": \"30\"},"
            + " \"IRONSOURCE\": {\"APP_KEY\": \"iron-key\"}}}";

    @Test
    public void loadsThePlaylistFromTheNetworkAndCachesIt() throws Exception {
        List<MusicItem> loaded = new ArrayList<>();
        AppConfig[] config = new AppConfig[1];
        try (LocalServer server = new LocalServer().route("/list.json", 200, PLAYLIST)) {
            // The 2 makes the loader write its cache to music2.json, as the asserts below show.
            // The callback fires later, so its results go into holders that the test thread polls.
            MusicLoader.loadMusicAsync(context, server.url("/list.json"), 2, true, new MusicLoadCallback() {
                @Override
                public void onMusicLoaded(List<MusicItem> musicList, AppConfig appConfig) {
                    loaded.addAll(musicList);
                    config[0] = appConfig;
                }

                @Override
                public void onLoadFailed() {
                }
            });
            // The server has to stay open until the callback has run, so the wait sits inside the
            // try block.
            waitUntil(() -> config[0] != null);
        }
        assertEquals(2, loaded.size());
        assertEquals("Tale", loaded.get(0).getTitle());
        // A network load marks the config with statusOk, which lets callers tell it apart from a
        // cache or bundled fallback.
        assertEquals(MusicLoader.statusOk, config[0].getSource());
        assertTrue(MusicLoader.readJsonFile(context, "music2.json").contains("\"Tale\""));
        assertTrue(new File(context.getCacheDir(), "music2.json").exists());
    }

    @Test
    public void fetchFallsBackToTheCacheThenToTheBundledPlaylist() throws Exception {
        String bundled = MusicLoader.readJsonFile(context, "music1.json");
        assertTrue(bundled.contains("\"music\""));
        try (LocalServer server = new LocalServer().route("/missing", 404, "gone")) {
            // The 404 gives statusError, and the body comes from the bundled music1.json because
            // no cache file exists yet.
            String[] result = MusicLoader.fetchHttpJson(context, server.url("/missing"), 1);
            assertEquals(MusicLoader.statusError, result[0]);
            assertEquals(bundled, result[1]);
        }

        // An empty cache file does not hide the bundled one; a cache file with text does.
        File cache = new File(context.getCacheDir(), "music1.json");
        // A zero-length cache file is skipped, so readJsonFile still returns the bundled text.
        cache.createNewFile();
        assertEquals(bundled, MusicLoader.readJsonFile(context, "music1.json"));
        try (FileWriter out = new FileWriter(cache)) {
            out.write("cached");
        }
        // Text read back from a file comes with each line ended by \r, so the one-line cache
        // "cached" is returned as "cached\r".
        String[] result = MusicLoader.fetchHttpJson(context, "not a url", 0);
        assertEquals(MusicLoader.statusError, result[0]);
        assertEquals("cached\r", result[1]);
        // Without a forced update, the https fetch reads an existing cache file and no network.
        assertEquals("cached\r", MusicLoader.fetchHttpsJson(context, "https://127.0.0.1:1/x", 1, false)[1]);
    }

    @Test
    public void parseMusicListJoinsTheFieldsOfEachTrack() {
        List<MusicItem> items = MusicLoader.parseMusicList(PLAYLIST, "music", "config");
        MusicItem first = items.get(0);
        assertEquals("http://h/a.mp3", first.getUrl());
        assertEquals("http://h/a.mp3", first.getStreamUrl());
        assertEquals("7", first.getSongId());
        assertEquals("2", first.getQuality());
        assertEquals("2", first.getType());
        assertEquals("UA", first.getResolverParam());
        assertEquals("http://api/", first.getCustomApiUrl());
        assertEquals("http://h/c.jpg", first.getImageUrl());
        // Parsed tracks start with force 0.
        assertEquals(0, first.getForce());
        // A relative image is resolved under the track's id; a missing flag is "1".
        assertTrue(items.get(1).getImageUrl().endsWith("8/d.jpg"));
        assertEquals("1", items.get(1).getType());

        // An unknown list key or empty text yields an empty list rather than an exception.
        assertTrue(MusicLoader.parseMusicList(PLAYLIST, "tracks", "config").isEmpty());
        assertTrue(MusicLoader.parseMusicList("", "music", "config").isEmpty());
    }

    @Test
    public void parseConfigSetsOnlyTheValuesThatAreGiven() {
        // The second argument is stored as the config's source as it is given.
        AppConfig config = MusicLoader.parseConfig(PLAYLIST, "200");
        assertEquals("200", config.getSource());
        assertEquals("21", config.getFlagBannerMusic());
        assertEquals("banner-id", config.getAdmobBannerMusicId());
        assertEquals("30", config.getFlagIntervalMusicSwitch());
        assertEquals("iron-key", config.getIronSourceApp());
        // Blank and missing values stay unset, so the stored ones are kept.
        assertNull(config.getIntervalFirebase());
        assertNull(config.getFlagInterstitialMainExit());
        assertNull(config.getBreakStatus());

        // Text that is not JSON still yields a config, with every value unset.
        assertNull(MusicLoader.parseConfig("not json", "000").getFlagBannerMusic());
    }
}
