package audio;

/**
 * What AudioPlayer reports: each playback state change (PlaybackStateCompat values), an error,
 * and the end of a track.
 */
public interface PlaybackListener {
    /**
     * Called on every change, with a PlaybackStateCompat constant such as STATE_PLAYING.
     */
    void onStateChanged(int state);

    void onError(String message);

    void onCompletion();
}
