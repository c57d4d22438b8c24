/*
 * One shared player, created on the first getInstance from the application context and reused
 * after that. AudioPlayer does the playing and reports back through this object's PlaybackListener
 * methods. Those methods record the state, start or stop the once-a-second progress task, post the
 * notification and pass the news on to the PlayerListener. Track steps use the position of
 * currentSong in the list given to setSongs, and a finished track moves on when autoPlayNext is
 * set.
 */
package core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import audio.AudioPlayer;
import audio.PlaybackListener;
import audio.fairytales.arabian.R;
import model.MusicItem;

/**
 * The app's one player. It is built on the application context and outlives the activity: it
 * plays the list's tracks through AudioPlayer, steps through the list, reports to the screen and
 * shows the track in a notification while it plays or is paused.
 */
public class MusicPlayer implements PlaybackListener {
    private static final String CHANNEL_ID = "player";
    private static final int NOTIFICATION_ID = 1;
    private static MusicPlayer instance;

    /** The last state that AudioPlayer reported (a PlaybackStateCompat value). */
    public int state = PlaybackStateCompat.STATE_NONE;

    private final Context context;
    private final AudioPlayer audioPlayer;
    /**
     * Bound to the main looper, so progressTask and its listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * MusicItem does not override equals, so indexOf finds currentSong only when it is the same
     * object that is in this list.
     */
    private List<MusicItem> songs = new ArrayList<>();
    private MusicItem currentSong;
    private boolean autoPlayNext;
    private boolean notificationEnabled;
    private PendingIntent contentIntent;
    private PlayerListener listener;

    /** Reports the position once a second while a track plays. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onProgressChanged(audioPlayer.getCurrentPosition());
            }
            // Reschedules itself; the loop ends only when onStateChanged, onCompletion or release
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private MusicPlayer(Context context) {
        this.context = context;
        audioPlayer = new AudioPlayer(context);
        audioPlayer.setListener(this);
    }

    public static synchronized MusicPlayer getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance keeps no activity alive.
            instance = new MusicPlayer(context.getApplicationContext());
        }
        return instance;
    }

    public void setSongs(List<MusicItem> songs) {
        this.songs = songs;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public MusicItem getCurrentSong() {
        return currentSong;
    }

    public boolean isPlaying() {
        return audioPlayer.isPlaying();
    }

    public void play(MusicItem song) {
        currentSong = song;
        audioPlayer.play(song);
        if (listener != null) {
            // The index is -1 when the song is not in the list.
            listener.onSongUpdated(songs.indexOf(song), song);
        }
    }

    /** The track after the current one, or the first when none is current; nothing past the end. */
    public void playNext() {
        // Example: with no current song, -1 + 1 = 0 gives the first track; the last of 5 tracks
        // gives 5, which is not below 5, so nothing plays.
        int index = songs.indexOf(currentSong) + 1;
        if (index < songs.size()) {
            currentSong = songs.get(index);
            audioPlayer.play(currentSong);
            if (listener != null) {
                listener.onSongStarted(index, currentSong);
            }
        }
    }

    /** The track before the current one; nothing before the first. */
    public void playPrevious() {
        // Example: the first track, or no current song, gives -1, so nothing plays.
        int index = songs.indexOf(currentSong) - 1;
        if (index >= 0) {
            currentSong = songs.get(index);
            audioPlayer.play(currentSong);
            if (listener != null) {
                listener.onSongSelected(index, currentSong);
            }
        }
    }

    public void pause() {
        audioPlayer.pause();
    }

    /** Resumes a paused track where it stands; a playing one goes on as it is. */
    public void resume() {
        // Uses the last reported state, so nothing happens before AudioPlayer has reported a
        // pause.
        if (state == PlaybackStateCompat.STATE_PAUSED && currentSong != null) {
            audioPlayer.play(currentSong);
        }
    }

    public void seekTo(int position) {
        audioPlayer.seekTo(position);
    }

    public void stop() {
        // Unlike release, this leaves removing the progress task to the next state report.
        audioPlayer.stop(true);
        cancelNotification();
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        audioPlayer.stop(false);
        cancelNotification();
    }

    @Override
    public void onStateChanged(int state) {
        this.state = state;
        // Removed before any post so that only one progress loop runs. Without it, each
        // STATE_PLAYING report would add another loop, and reports would come more than once a
        // second.
        handler.removeCallbacks(progressTask);
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            handler.post(progressTask);
        }
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            // Posting under the same id replaces the shown notification; other states leave it as
            // it is.
            showNotification();
        }
        if (listener != null) {
            listener.onPlayerStateChanged(state);
        }
    }

    @Override
    public void onError(String message) {
        // Stopped, so the screen closes its buffering dialog.
        onStateChanged(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void onCompletion() {
        // Position reports stop here without waiting for a state report.
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.resetPlayerUi();
        }
        if (autoPlayNext) {
            // playNext stops at the last track, so auto-play ends there.
            playNext();
        }
    }

    private void showNotification() {
        if (!notificationEnabled || currentSong == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists keeps the existing one, so repeating this on
        // every call adds no new channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(currentSong.getTitle())
                .setContentText(currentSong.getAlbum())
                .setContentIntent(contentIntent)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
