package core;

import model.MusicItem;

/**
 * What MusicPlayer tells the screen. States are PlaybackStateCompat values.
 */
public interface PlayerListener {
    /** playNext moved to this track. */
    void onSongStarted(int index, MusicItem song);

    /** play was called with this track. */
    void onSongUpdated(int index, MusicItem song);

    /** playPrevious moved to this track. */
    void onSongSelected(int index, MusicItem song);

    /** The position of the playing track in ms, about once a second. */
    void onProgressChanged(int progress);

    /**
     * Every state MusicPlayer receives, after it stored it and updated the progress reports and
     * the notification.
     */
    void onPlayerStateChanged(int state);

    /** The track ended. */
    void resetPlayerUi();
}
