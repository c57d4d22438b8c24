package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

import model.MusicItem;
import model.StringCipher;

/**
 * Drives one MediaPlayer, keeps its state in PlaybackStateCompat values, and handles audio focus,
 * the wifi lock and the headphone-unplug receiver. It reports every change to the listener.
 */
public class AudioPlayer implements OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

	private static final String TAG = Log2.tagOf(AudioPlayer.class);
	private final Context context;
	private MediaPlayer mediaPlayer;
	private PlaybackListener listener;
	private final AudioManager audioManager;
	private final WifiLock wifiLock;
	private MusicItem currentSong;
	
	private volatile String lastUrl;

	private int playbackState;
	private volatile int savedPosition;	// position to resume from if we are not playing
	private boolean playWhenReady;
	
	private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
	
	// Type of audio focus we have:
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED  = 2;
    
    private String apiVersion = "M08";
	StringCipher crypto = new StringCipher();
    String appName = "multimediabox";
    
    public static String SUCCESS_CODE = "200";
    public static String ERROR_CODE = "9001";
    
    private StreamResolver resolver = new StreamResolver();
	
	/**
     * Receives the Android Audio Noisy (headphones unplug) action. It is
     * registered while playing and unregistered when playback is paused or stopped.
     */
    private final IntentFilter noisyFilter = 
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver = 
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        Log2.debug(TAG, "Headphones disconnected.");
                        if (isPlaying()) {
                            pause();
                        }
                    }
                }
            };
	
	public AudioPlayer(Context context){
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "dmAudioStreaming_Lock");
    	this.playbackState = PlaybackStateCompat.STATE_NONE;
	}
	
	/**
	 * Applies the current focus to the player. Without focus it pauses a playing player, when
	 * ducking it plays at volume 0.2, and with full focus at 1.0. It then starts any pending
	 * playback.
	 */
	private void applyFocusState(){
		Log2.debug(TAG, "applyFocusState. audioFocus=", audioFocus);
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // we don't have audio focus, and can't duck
            if (playbackState == PlaybackStateCompat.STATE_PLAYING){
            	// pause() clears the pending start, but a transient loss keeps it for the gain.
            	boolean resumeOnGain = playWhenReady;
            	pause();
            	playWhenReady = resumeOnGain;
            }            
        } else {// we have audio focus:
        	registerNoisyReceiver();
        	
            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (this.mediaPlayer != null) this.mediaPlayer.setVolume(0.2f, 0.2f); // we'll be relatively quiet
            } else {
            	if (this.mediaPlayer != null) this.mediaPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }
            if (playWhenReady) {
            	if(mediaPlayer != null && !mediaPlayer.isPlaying()){
            		// pause released the wifi lock; resuming in place takes it back.
            		if (!wifiLock.isHeld()) wifiLock.acquire();
            		Log2.debug(TAG, "applyFocusState start. seeking to ", savedPosition);
                    // When already at the saved position it starts at once. Otherwise it seeks
                    // first, and onSeekComplete starts playback because the state is BUFFERING.
                    if (savedPosition == mediaPlayer.getCurrentPosition()) {
                    	mediaPlayer.start();
                        playbackState = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                    	mediaPlayer.seekTo(savedPosition);
                        playbackState = PlaybackStateCompat.STATE_BUFFERING;
                    }
            	}  
                // Cleared even when nothing was started, so a pending start is acted on at most
                // once.
                playWhenReady = false;
            }
        }
        if (listener != null) {
            listener.onStateChanged(playbackState);
        }
	}
	
	/**
	 * Creates the player once and wires this object as every listener. Later calls reset it to
	 * idle so a new data source can be set.
	 */
	private void ensurePlayer(){
        Log2.debug(TAG, "ensurePlayer. needed? ", mediaPlayer == null);
        if (this.mediaPlayer == null) {
        	this.mediaPlayer = new MediaPlayer();
            
            // keep the CPU awake while playing
        	this.mediaPlayer.setWakeMode(context.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            this.mediaPlayer.reset();
        }
	}
	
	/**
	 * Returns {status, body}. Status is the response code as text, or ERROR_CODE on any exception.
	 * The body is filled only for a 200 response with content, and each line is followed by '\r'.
	 */
	public static String[] fetchHttp(String url) {
		String[] result = new String[]{"", ""};
		HttpURLConnection conn = null;
		try {
			URL requestUrl = new URL(url);
			// A URL that does not give an HttpURLConnection fails the cast and is reported as
			// ERROR_CODE.
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Connection", "close");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			
			int responseCode = conn.getResponseCode();
			result[0] = "" + responseCode;

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuffer resultResponse = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					resultResponse.append(line);
					resultResponse.append('\r');
				}
				reader.close();
				if (!TextUtils.isEmpty(resultResponse)) {
					result[0] = SUCCESS_CODE;
					result[1] = resultResponse.toString();
				}
			}
		} catch (UnsupportedEncodingException e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} catch (IOException e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} catch (Exception e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} finally {
			// Also closes the response stream when reading it failed.
			if (conn != null) conn.disconnect();
		}
		return result;
	}
	
	/**
	 * Same contract as fetchHttp, but the URL must open an HTTPS connection or the cast fails and
	 * ERROR_CODE is returned.
	 */
	public static String[] fetchHttps(String url) {
		String[] result = new String[]{"", ""};
		HttpsURLConnection conn = null;
		try {
			URL requestUrl = new URL(url);
			conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Connection", "close");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			
			int responseCode = conn.getResponseCode();
			result[0] = "" + responseCode;

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuffer resultResponse = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					resultResponse.append(line);
					resultResponse.append('\r');
				}
				reader.close();
				if (!TextUtils.isEmpty(resultResponse)) {
					result[0] = SUCCESS_CODE;
					result[1] = resultResponse.toString();
				}
			}
		} catch (UnsupportedEncodingException e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} catch (IOException e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} catch (Exception e) {
			result[0] = ERROR_CODE;
			e.printStackTrace();
		} finally {
			// Also closes the response stream when reading it failed.
			if (conn != null) conn.disconnect();
		}
		return result;
	}

	/** Abandons audio focus; used when playback is stopped. */
    private void giveUpAudioFocus() {
        Log2.debug(TAG, "giveUpAudioFocus");
        // The local focus state is reset only when the abandon request is granted.
        if (this.audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        	audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }
	
	private void registerNoisyReceiver(){
		try{
			if (noisyReceiver != null) context.registerReceiver(noisyReceiver, noisyFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always releases the wifi lock if held. With true it also releases the player and forgets
	 * lastUrl and savedPosition, so the next play starts from scratch.
	 */
	private void relaxResources(boolean releaseMediaPlayer){
        Log2.debug(TAG, "relaxResources. releaseMediaPlayer=", releaseMediaPlayer);
        if (releaseMediaPlayer && mediaPlayer != null) {
        	mediaPlayer.reset();
        	mediaPlayer.release();
        	mediaPlayer = null;
        	lastUrl = null;
        	savedPosition = 0;
        }
        if (wifiLock.isHeld()) {
        	wifiLock.release();
        }
	}
	
    private void tryToGetAudioFocus() {
        Log2.debug(TAG, "tryToGetAudioFocus");
        // Any result other than granted is treated as having no focus.
        int result = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        	audioFocus = AUDIO_FOCUSED;
        } else {
        	audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }
	
	private void unregisterNoisyReceiver(){
		try{
			// Unregistering a receiver that is not registered throws IllegalArgumentException. It
			// is caught here so pause and stop can call this unconditionally.
			if (noisyReceiver != null) context.unregisterReceiver(noisyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : savedPosition;
	}
	
	public int getState(){
		return playbackState;
	}
	
	public boolean isPlaying() {
        // Reports playing while a start is still pending, not only while the player runs.
        return playWhenReady || (mediaPlayer != null && mediaPlayer.isPlaying());
    }
	
	/**
	 * Saves the position only if the player was actually running. The state becomes PAUSED in
	 * every case, and an IllegalStateException from the player is logged and swallowed.
	 */
	public void pause() {
	    try {
		// A pause made while preparing must not be undone by onPrepared.
		playWhenReady = false;

		if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                savedPosition = mediaPlayer.getCurrentPosition();
            }
			// while paused, retain the MediaPlayer but release the wifi lock
			relaxResources(false);
		}
		playbackState = PlaybackStateCompat.STATE_PAUSED;
		if (listener != null) {
			listener.onStateChanged(playbackState);
		}
		unregisterNoisyReceiver();
		
		} catch (IllegalStateException e) {
	        Log2.error(TAG,
	                e, "Exception pause IllegalStateException");
	        e.printStackTrace();
	    }
	}
	
	public void play(MusicItem item) {
		currentSong = item;
        playWhenReady = true;
		
        // actually play the song
        tryToGetAudioFocus();
        registerNoisyReceiver();
        
        // get the media URL
        String url = item.getUrl();
        // TextUtils.equals treats two nulls as equal. A new URL restarts from position 0.
        boolean mediaChanged = !TextUtils.equals(url, this.lastUrl);
        if (mediaChanged) {
            savedPosition = 0;
            this.lastUrl = url;
        }
        
        // Resumes in place only when paused on the same URL with a live player. Every other case
        // rebuilds playback from the stream URL.
        if (this.playbackState == PlaybackStateCompat.STATE_PAUSED && !mediaChanged && mediaPlayer != null) {
        	applyFocusState();
        } else {
        	this.playbackState = PlaybackStateCompat.STATE_STOPPED;
            relaxResources(false); // release everything except MediaPlayer

            String source = item.getStreamUrl();
            
            // not a direct stream URL: resolve it in the background first
            if ((source != null && !source.contains("http")) || item.getForce() == 1) {
            	playbackState = PlaybackStateCompat.STATE_STOPPED;
            	// Held during the background fetch as well, since resolving uses the network.
            	wifiLock.acquire();
    			if (listener != null) {
    	            listener.onStateChanged(playbackState);
    	        }
    			new FetchUrlTask().execute(item);
            } else {
	            try {
	                ensurePlayer();
	                        
		            playbackState = PlaybackStateCompat.STATE_BUFFERING;
	
		            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		            this.mediaPlayer.setDataSource(source);
		            
	                // starts preparing the media player in the background. When it's done, it will call
	                // our OnPreparedListener (which is this object).
	                this.mediaPlayer.prepareAsync();
		
	                // at this phase, we have not yet officially began playing (we're only preparing
	                // for playback), so if anyone asks, we're still not playing.
	            
	                // we have acquired the resources.
	                wifiLock.acquire();
	                
	            	if (listener != null) {
	    	            listener.onStateChanged(playbackState);
	    	        }
	            } catch (IOException ex) {
	                Log2.error(TAG, ex, "AudioPlaybackListener Exception playing song");
	                if (listener != null) {
	    	            listener.onError(ex.getMessage());
	    	        }
	            }
            }
        }
	}
	
	/**
	 * Same flow as play, but does not change currentSong and escapes spaces in the source. On
	 * failure it marks the item with status 1 and shows a toast when no listener is set.
	 */
	public void playResolved(MusicItem item) {
        playWhenReady = true;
		
        // actually play the song
        tryToGetAudioFocus();
        registerNoisyReceiver();
        
        // get the media URL
        String url = item.getUrl();
        boolean mediaChanged = !TextUtils.equals(url, this.lastUrl);
        if (mediaChanged) {
            savedPosition = 0;
            this.lastUrl = url;
        }
        
        if (this.playbackState == PlaybackStateCompat.STATE_PAUSED && !mediaChanged && mediaPlayer != null) {
        	applyFocusState();
        } else {
        	this.playbackState = PlaybackStateCompat.STATE_STOPPED;
            relaxResources(false); // release everything except MediaPlayer

            String source = item.getStreamUrl();
            
            // Only spaces are escaped; every other character is passed through unchanged.
            if (source != null) source = source.replaceAll(" ", "%20"); // Escape spaces for URLs
            
            try {
                ensurePlayer();
                        
	            playbackState = PlaybackStateCompat.STATE_BUFFERING;

	            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            this.mediaPlayer.setDataSource(source);
	            
                // starts preparing the media player in the background. When it's done, it will call
                // our OnPreparedListener (which is this object).
                this.mediaPlayer.prepareAsync();
	
                // at this phase, we have not yet officially began playing (we're only preparing
                // for playback), so if anyone asks, we're still not playing.
            
                // we have acquired the resources.
                wifiLock.acquire();
                
            	if (listener != null) {
    	            listener.onStateChanged(playbackState);
    	        }
            } catch (IOException ex) {
                Log2.error(TAG, ex, "AudioPlaybackListener playResolved() Exception playing song");
                if (listener != null) {
    	            listener.onError(ex.getMessage());
    	        } else {
    	        	Toast toast = Toast.makeText(context, "Load song error!", Toast.LENGTH_LONG );
    		     	toast.show();
    	        }
                
                // Status 1 marks a load or stream failure; FetchUrlTask sets 0 once it finds a
                // URL.
                item.setStatus(1);
            }
        }
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
        Log2.debug(TAG, "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
        	audioFocus = AUDIO_FOCUSED;

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
        	audioFocus = (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) ?
        			AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, applyFocusState below updates the player with audioFocus
            // properly set.
            if (playbackState == PlaybackStateCompat.STATE_PLAYING && focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // If we lose focus for a while and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                // A permanent loss gets no focus back, so it stays a plain pause.
            	playWhenReady = true;
            }
        } else {
            Log2.warn(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ",
                    focusChange);
        }

        // Runs for every focus change, ignored kinds included, so the listener always hears the
        // current state.
        applyFocusState();
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log2.debug(TAG, "onCompletion from MediaPlayer");
		if (listener != null) {
			listener.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log2.warn(TAG, "Media player error: what=" + what + ", extra=" + extra);
        if (listener != null) {
            listener.onError("MediaPlayer error " + what +
                    " (" + extra + ")");
            
            currentSong.setStatus(1);
            
        	Toast toast = Toast.makeText(context, "Streaming error!", Toast.LENGTH_LONG );
	     	toast.show();
        }
        // Returning true also keeps MediaPlayer from calling onCompletion after the error.
        return true; // true indicates we handled the error
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		 Log2.debug(TAG, "onPrepared from MediaPlayer");
		 // The media player is done preparing. That means we can start playing if we
	        // have audio focus.
	     applyFocusState();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log2.debug(TAG, "onSeekComplete from MediaPlayer:", mp.getCurrentPosition());
        savedPosition = mp.getCurrentPosition();
        // Only a seek made in BUFFERING starts playback, so a seek made while paused leaves
        // playback paused.
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
        	registerNoisyReceiver();
        	mediaPlayer.start();
            playbackState = PlaybackStateCompat.STATE_PLAYING;
        }
        if (listener != null) {
            listener.onStateChanged(playbackState);
        }
	}
	
	public void seekTo(int position) {
		Log2.debug(TAG, "seekTo called with ", position);
        if (mediaPlayer == null) {
            // If we do not have a current media player, simply update the current position
            savedPosition = position;
        } else {
            // Only a playing seek is marked BUFFERING, so onSeekComplete resumes it afterwards.
            if (mediaPlayer.isPlaying()) {
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
            }
            
            registerNoisyReceiver();
            mediaPlayer.seekTo(position);
            
            if (listener != null) {
                listener.onStateChanged(playbackState);
            }
        }
    }
	
	public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

	/** Stops the current playback and releases all resources. */
    public void stop(boolean notifyListeners) {
        playbackState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && listener != null) {
            listener.onStateChanged(playbackState);
        }
        // Listeners are notified before focus, the receiver and the player are released.
        savedPosition = getCurrentPosition();
        giveUpAudioFocus();
        unregisterNoisyReceiver();
        relaxResources(true);
    }
	
	/**
	 * Resolves the item's stream URL off the main thread. A null result, from an exception or a
	 * rejected response, leads to a toast instead of playback.
	 */
	class FetchUrlTask extends AsyncTask<MusicItem, Void, MusicItem> {
        @Override protected MusicItem doInBackground(MusicItem... params) {
			try {
				MusicItem song = params[0];
				
				String quality = song.getQuality();
				
				Boolean checkHighQuality = true;
				if(quality.equalsIgnoreCase("2")){
					checkHighQuality = false; // low quality
				}

				// Quality "0" skips resolving and returns the item unchanged. Quality "2" uses the
				// request API, and any other value uses the resolver.
				if (!quality.equalsIgnoreCase("0")) {
					String url = song.getSongId();
					String csv = "";
			
					if(!url.contains("http") || song.getForce() == 1){
						if(!checkHighQuality){
							String encodedUrl = StringCipher.decrypt("Ti6GpFCMSinOgmVMwZIi0w1y4B3IMBn/cFhtHx5gDrBncZiOJuqM90qIU6WgLTdX", appName);
							csv = song.getCustomApiUrl();
							if (csv.trim().length() > 1) {
								encodedUrl = csv.trim();
								if(!encodedUrl.contains("http://") && !encodedUrl.contains("https://"))
									encodedUrl = StringCipher.decrypt(csv.trim(), appName);
							}
							// For id "abc" and force 1 this appends "M08&id=abc&force=1" to the
							// base.
							String requrl = encodedUrl + apiVersion + "&id=" + url + "&force=" + song.getForce();
							String[] respArr;
							// HTTPS is chosen when the base starts with "https".
							if(encodedUrl.startsWith("https")) {
								respArr = fetchHttps(requrl);
							} else {
								respArr = fetchHttp(requrl);
							}
							// A failed or empty fetch yields "", which leaves the stored stream
							// URL unchanged below. The '\r' that fetchHttp appends is trimmed, so
							// the rejection words below match.
							url = respArr[1].trim();
					
						} else {
							String encodedUrl = StringCipher.decrypt("xSHdYB9nlyVcHbZSMq4ZxZkFmbTjnRx/0YwSjIaEniRr2/MEQyp6HPhAiLxYc602", appName);
							encodedUrl = encodedUrl + url;
							csv = song.getResolverParam();
							url = resolver.resolve(encodedUrl, csv, context);
						}
					}
						
					if(url != null) {
						// These responses, compared case-insensitively, mean the item cannot be
						// played.
						if (url.equalsIgnoreCase("UNPLAYABLE") || url.equalsIgnoreCase("ERROR") || url.equalsIgnoreCase("LOGIN_REQUIRED") || url.equalsIgnoreCase("GET_EXCEPTION") ) {
							return null;
						}
						url = url.replaceAll(" ", "%20"); // Escape spaces for URLs
					} 
					
					// A null or empty URL keeps the item's previous stream URL, but the item is
					// still returned and played.
					if (url != null && url.length() > 0) {
						song.setStreamUrl(url);
						song.setStatus(0);
					}
				}
				return song;
			} catch (Exception e) {
				return null;
			}
        }

        @Override protected void onPostExecute(MusicItem result) {
            // Runs on the main thread, so playResolved touches the player there.
            if (result != null) playResolved(result);
            else {
            	relaxResources(false); // the wifi lock held for the lookup
            	Toast toast = Toast.makeText(context, "Audio is not available", Toast.LENGTH_LONG );
    	     	toast.show();
            }
        }
    }
}
