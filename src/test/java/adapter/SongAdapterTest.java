/*
 * Checks the song adapter against the bundled playlist music1.json. The adapter starts empty, is
 * filled through setSongs, and learns of each playback state change through updateSong before
 * getView builds a row. The test then reads three things from the rows: the playing marker, the
 * title and album texts, and which track a row tap hands to the click listener.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.music.MusicLoader;
import audio.fairytales.arabian.R;
import model.MusicItem;
import support.AppTest;

public class SongAdapterTest extends AppTest {
    @Test
    public void onlyThePlayingRowIsMarkedAndATapReportsItsTrack() {
        List<MusicItem> songs = MusicLoader.parseMusicList(MusicLoader.readJsonFile(context, "music1.json"), "music", "config");
        SongAdapter adapter = new SongAdapter(context, new ArrayList<>());
        adapter.setSongs(songs);
        List<MusicItem> tapped = new ArrayList<>();
        adapter.setSongClickListener(tapped::add);
        FrameLayout parent = new FrameLayout(context);

        // State 3 is PlaybackStateCompat.STATE_PLAYING. The first track is pushed as playing, then
        // a second one. Row 0 then shows no marker even though its item still holds state 3, so
        // the marker follows the last track pushed, not each item's own state.
        songs.get(0).setState(3);
        adapter.updateSong(songs.get(0));
        MusicItem other = songs.get(2);
        other.setState(3);
        adapter.updateSong(other);
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.song_playing).getVisibility());
        View row = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.song_playing).getVisibility());
        assertEquals(other.getTitle(), ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        assertEquals(other.getAlbum(), ((TextView) row.findViewById(R.id.song_album)).getText().toString());

        // State 2 is STATE_PAUSED. Pushing the same track again with this state hides its marker.
        other.setState(2);
        adapter.updateSong(other);
        assertEquals(View.GONE, adapter.getView(2, null, parent).findViewById(R.id.song_playing).getVisibility());

        // A freshly built row is clicked, so the listener must be attached inside getView for
        // every row it returns.
        adapter.getView(1, null, parent).performClick();
        // The listener gets the very item at position 1 from the list given to setSongs.
        assertSame(songs.get(1), tapped.get(0));
    }
}
