/*
 * Backs a list view with MusicItem rows. getView fills each row's title and album, and shows the
 * playing marker only for a track whose state is STATE_PLAYING. updateSong rewrites the state of
 * every item in the held list and then redraws. A tapped row hands its MusicItem to the listener
 * set with setSongClickListener, if one is set.
 */
package adapter;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import audio.fairytales.arabian.R;
import model.MusicItem;

/**
 * Rows of the track list: title, album, and a marker on the row whose track plays.
 */
public class SongAdapter extends BaseAdapter {
    public interface SongClickListener {
        void onSongClick(MusicItem item);
    }

    private final Context context;
    /**
     * getCount, getItem and getView read this list directly, so it must not be null; setSongs
     * swaps it and redraws.
     */
    private List<MusicItem> songs;
    private SongClickListener songClickListener;

    public SongAdapter(Context context, List<MusicItem> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setSongs(List<MusicItem> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    /** The row with this track's URL takes its state; every other row goes back to none. */
    public void updateSong(MusicItem song) {
        for (MusicItem item : songs) {
            // Rows match by URL, and every row sharing that URL takes the state. Example: for rows
            // A, B and C, with a song that has B's URL and STATE_PLAYING, B becomes playing while
            // A and C become STATE_NONE.
            item.setState(TextUtils.equals(item.getUrl(), song.getUrl()) ? song.getState() : PlaybackStateCompat.STATE_NONE);
        }
        notifyDataSetChanged();
    }

    public void setSongClickListener(SongClickListener songClickListener) {
        this.songClickListener = songClickListener;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public MusicItem getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled below; a new row is inflated without attaching, since the
        // list view adds it itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        final MusicItem song = songs.get(position);
        ((TextView) row.findViewById(R.id.song_title)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.song_album)).setText(song.getAlbum());
        row.findViewById(R.id.song_playing).setVisibility(
                song.getState() == PlaybackStateCompat.STATE_PLAYING ? View.VISIBLE : View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets the tap;
                // with none set, the tap is dropped.
                if (songClickListener != null) {
                    songClickListener.onSongClick(song);
                }
            }
        });
        return row;
    }
}
