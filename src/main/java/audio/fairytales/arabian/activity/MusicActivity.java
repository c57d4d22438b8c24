/*
 * Runs the main screen: a song list and a sliding player panel tied to a shared MusicPlayer, plus
 * remote configuration and ads. onCreate picks a playlist URL from the "appconfig" preferences and
 * starts loadSongs. Its asynchronous callback saves the returned AppConfig, runs the
 * install-source and break checks, rebinds the player to the new list and starts the ad SDKs.
 * Player events come back through the PlayerListener methods and drive the slider, the time
 * labels, the play button and the adapter. Per-slot flag strings choose AdMob or IronSource for
 * one banner and two interstitials, and each interstitial's callbacks finish the action the ad
 * deferred.
 */
package audio.fairytales.arabian.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import audio.fairytales.arabian.R;
import audio.fairytales.arabian.widgets.LineProgress;
import audio.fairytales.arabian.widgets.PlayPauseView;
import audio.fairytales.arabian.widgets.Slider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import adapter.SongAdapter;
import ads.AdTimer;
import core.MusicPlayer;
import core.PlayerListener;
import model.AppConfig;
import model.MusicItem;
import model.StringCipher;
import app.music.MusicLoadCallback;
import app.music.MusicLoader;

/**
 * Acts as the player's listener (registered in onStart), as the click handler for the play,
 * forward and backward buttons, and as the progress slider's value listener.
 */
public class MusicActivity extends AppCompatActivity implements PlayerListener, View.OnClickListener, Slider.ValueChangeListener  {
    private RelativeLayout playPauseLayout;
    private PlayPauseView playPauseView;
    private ImageView albumArtBlur;
    private ImageView albumArtView;
    private ImageView bottomAlbumArt;
    private ImageView backwardButton;
    private ImageView forwardButton;
    private Slider progressSlider;
    private LineProgress lineProgress;
    private TextView bottomTimeProgress, bottomTimeTotal, panelTimeProgress, panelTimeTotal;
    private MusicPlayer player;
    private Context context;
    private TextView songNameView;
    private TextView songAlbumView;
    /**
     * One spinner dialog reused for every buffering episode. STATE_BUFFERING shows it, and it is
     * cancelled when playback stops or when progress passes 10.
     */
    ProgressDialog bufferingDialog;
    /**
     * The song the UI currently reflects. updateProgress overwrites it with the player's current
     * song on every tick, so it can become null whenever the player reports no song.
     */
    private MusicItem currentSong;
    private ListView musicListView;
    private SongAdapter musicAdapter;
    /**
     * The same image loader and the same listener instance serve all three album-art views, so the
     * listener's fade-once bookkeeping is shared between them.
     */
    private ImageLoader imageLoaderUtil = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;
    private ImageLoadingListener imageLoadListener = new AlbumArtLoadListener();
    /**
     * Starts empty and is handed to the player by the first initPlayer. The load callback replaces
     * the whole list, which is why initPlayer runs again there to pass the new list on.
     */
    private List<MusicItem> songList = new ArrayList<>();
    /**
     * Mode 3 plays only stored link 1 and hides the drawer's list entries. Mode 2 resolves all
     * three links and lets the drawer switch between them. Any other value leaves
     * currentPlaylistUrl null.
     */
    Integer playlistMode = 3;
    private String currentPlaylistUrl;
    /**
     * The three per-list URLs are filled only in mode 2. The drawer's nav_list1 to nav_list3 items
     * pass them to playPlaylist, so in mode 3 they stay null.
     */
    private String playlist1Url;
    private String playlist2Url;
    private String playlist3Url;
    StringCipher urlHelper = new StringCipher();
    /**
     * Decoded in onCreate by StringCipher.transform with decodeKey. The result is prefixed to any
     * stored playlist link that carries no scheme separator.
     */
    private String encodedBaseUrl = "jM1fjqXfIAcaQIOGkMhF1ZY28oKVsWzyenQR2wS3/mwQWRT9Z5CfYjMPA9irEkDZ";
    /**
     * Also decodes the default AdMob unit ids taken from string resources in loadAdConfig,
     * whenever the preferences hold no override.
     */
    private String decodeKey = "multimediabox";
    private RelativeLayout slideBottomView;
    private SlidingUpPanelLayout slidingPanel;
    private TextView bottomSongName;
    private TextView bottomSongAlbum;
    /**
     * Set by the sliding-panel listener as the panel opens and closes.
     */
    private boolean panelHidden;
    /**
     * Static and assigned on the background thread started by startFirebaseThread.
     * loadFirebaseLinks reads it only after that thread posts back to the main thread.
     */
    public static DatabaseReference firebaseDatabase;
    private String firebaseLink1;
    private String firebaseLink2;
    private String firebaseLink3;
    public static String firebaseRoot;
    /**
     * Created in initFirebase on the thread running onCreate, so the Runnable it posts runs on the
     * main thread.
     */
    public static Handler mainHandler;
    Intent aboutIntent;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    LinearLayout bannerContainer;
    private AdView adView;
    private String admobBannerId;
    private String admobMainExitId;
    private String admobMusicSwitchId;
    /**
     * All three flag strings are read one character at a time. Index 0 picks the primary network
     * (0 none, 1 AdMob, 2 IronSource), index 1 picks the fallback after a load failure, and an
     * index 2 of "0" restarts the interval timer when ads start. "00" turns off the interstitial
     * checks in onClick and in song clicks.
     */
    private String bannerFlag;
    private String interstitialMainExitFlag;
    private String interstitialMusicFlag;

    /**
     * 0 means no ad is ready, 1 means an AdMob interstitial is loaded, and 2 means IronSource
     * reports one ready. The value is passed straight to handleMainExitAction or
     * handleMusicSwitchAction as the network to show.
     */
    private int mainExitAdLoaded = 0;
    private int musicSwitchAdLoaded = 0;
    /**
     * Records what must happen once the main-exit ad closes, fails or cannot show: 1 opens
     * ExitActivity and 0 expands the player panel. The song-click path sets 0 before showing the
     * ad.
     */
    private int mainExitAction = 1;
    /**
     * Records which skip to perform after the music-switch ad: 1 plays the next song and 0 plays
     * the previous one. The forward and backward buttons set it just before showing the ad.
     */
    private int musicSwitchAction = 1;
    private int adState;

    private String ironSourceAppKey;
    private String ironSourceMainExitName;
    private String ironSourceMusicSwitchName;
    IronSourceBannerLayout ironSourceBanner;
    /**
     * The AdMob interstitials currently loaded. Each is set to null when it is dismissed, when it
     * fails to show or when its load fails, so a null here means a load is needed.
     */
    private InterstitialAd mainExitInterstitial;
    private InterstitialAd musicSwitchInterstitial;
    /**
     * Built by createMainExitCallback or createMusicSwitchCallback only when flag index 0 is "1".
     * The load callbacks attach them to every freshly loaded interstitial.
     */
    private FullScreenContentCallback mainExitCallback;
    private FullScreenContentCallback musicSwitchCallback;

    private String musicSwitchIntervalFlag;
    private String mainExitIntervalFlag;
    /**
     * Enforces a minimum gap between interstitials. Each timer is built from the "appconfig" file
     * name and its own key, and it is restarted whenever its ad actually shows.
     */
    AdTimer mainExitAdTimer;
    AdTimer musicSwitchAdTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Must be assigned before initPlayer, because both MusicPlayer.getInstance and
        // createPendingIntent take this context.
        context = this;
        initPlayer();
        initViews();

        // Created before loadSongs starts, so buffering events that come during the first load
        // already have a dialog to show.
        bufferingDialog = new ProgressDialog(context);

        // Decoded once per onCreate. Both playlist modes below use it to turn a relative stored
        // link into a full URL.
        String baseUrl = StringCipher.transform(encodedBaseUrl, decodeKey);

        // getLinkActive returns 1 when nothing has been saved, so a first run in mode 2 starts on
        // list 1.
        int linkActive = this.getLinkActive();

        if (playlistMode == 3) {
            String playlistValue = this.getLinkUrl(1);

            // A stored value that already contains "://" is used as is. Anything else, including
            // the empty string that getLinkUrl returns for an unknown list number, is appended to
            // the decoded base.
            if (!playlistValue.contains("://")) {
                playlistValue = baseUrl + playlistValue;
            }

            currentPlaylistUrl = playlistValue;
        }
        else if (playlistMode == 2) {
            playlist1Url = this.getLinkUrl(1);

            if (!playlist1Url.contains("://")) {
                playlist1Url = baseUrl + playlist1Url;
            }

            playlist2Url = this.getLinkUrl(2);

            if (!playlist2Url.contains("://")) {
                playlist2Url = baseUrl + playlist2Url;
            }

            playlist3Url = this.getLinkUrl(3);

            if (!playlist3Url.contains("://")) {
                playlist3Url = baseUrl + playlist3Url;
            }

            // The active list number is saved by playPlaylist whenever the drawer switches lists,
            // so the next launch reopens the last list chosen. A value outside 1 to 3 leaves
            // currentPlaylistUrl null.
            if (linkActive == 1) {
                currentPlaylistUrl = playlist1Url;
            }
            else if (linkActive == 2) {
                currentPlaylistUrl = playlist2Url;
            }
            else if (linkActive == 3) {
                currentPlaylistUrl = playlist3Url;
            }
        }

        // The result is handed to MusicLoader. Its callback refreshes this timestamp after any
        // non-error load, so a relaunch within the interval gets false.
        Boolean intervalExpired = this.isTimeExpired(getString(R.string.key_browser_music_time), this.getBrowserMusicInterval());

        // Asynchronous. Songs, saved config, the player rebinding and ad setup all happen later in
        // the load callback, not in the lines below.
        loadSongs(currentPlaylistUrl, linkActive, intervalExpired);

        toolbar = findViewById(R.id.toolbarMain);
        // A zero inset removes the default gap between the drawer's navigation icon and the
        // toolbar title.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupNavigation(navigationView);
        }

        Menu navMenu = navigationView.getMenu();
        String showMoreAppMenuFlag = this.getShowMoreAppMenu();

        // The comparison ignores case, so "False" also hides the more-apps item. Any other value
        // leaves the item visible.
        if (showMoreAppMenuFlag.equalsIgnoreCase("false")) {
            navMenu.findItem(R.id.nav_moreApp).setVisible(false);
        }

        // In single-list mode the drawer's list switcher would have no URLs to use, since the
        // playlist fields are filled only in mode 2.
        if (playlistMode == 3) {
            navMenu.findItem(R.id.nav_lists).setVisible(false);
        }

        // These must run before the timers below are built, because those constructors parse
        // mainExitIntervalFlag and musicSwitchIntervalFlag, which loadIntervalConfig sets.
        this.loadIronSourceConfig();
        this.loadAdConfig();
        this.loadIntervalConfig();
        this.loadMenuConfig();

        // Integer.valueOf throws NumberFormatException if the stored interval value is not a whole
        // number.
        mainExitAdTimer = new AdTimer(getApplicationContext(), Integer.valueOf(mainExitIntervalFlag), "appconfig", getString(R.string.key_time_interval_main_exit));
        musicSwitchAdTimer = new AdTimer(getApplicationContext(), Integer.valueOf(musicSwitchIntervalFlag), "appconfig", getString(R.string.key_time_interval_music_switch));
        // The banner container is looked up here, after loadSongs has started. handleBannerFlag
        // uses it only from the load callback.
        bannerContainer = findViewById(R.id.bannerAdsChapter);

        // Firebase is contacted at most once per configured interval. The timestamp is written
        // only after a successful read, so a failed or cancelled read retries on the next launch.
        Boolean firebaseIntervalExpired = this.isTimeExpired(getString(R.string.key_firebase_time), this.getFirebaseInterval());
        if (firebaseIntervalExpired) {
            initFirebase();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registering again on every start makes player events reach this activity instance,
            // including after the activity has been recreated.
            if (player != null) {
                player.setPlayerListener(this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (player != null) {
                // Releases the player when the activity is destroyed. Exceptions from the release
                // are printed and otherwise ignored so that the ad cleanup below still runs.
                player.release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (adView != null) {
            adView.destroy();
        }
        // AdMob interstitials have no destroy call, so dropping the references is all the cleanup
        // they get.
        mainExitInterstitial = null;
        musicSwitchInterstitial = null;
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only a banner that is on screen is paused, which matches the pause and resume handling
        // in the panel listener.
        if (adView != null && adView.isShown()) {
            adView.pause();
        }
        // IronSource expects its lifecycle calls to follow the activity's pause and resume.
        IronSource.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        IronSource.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // The first back press from an expanded panel only collapses it. A press with the panel in
        // any other state opens ExitActivity without showing any ad.
        if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else{
            this.openExitActivity();
        }
    }

    public void openExitActivity() {
        // Shared by the back button and by every main-exit ad path whose recorded action is 1.
        startActivity(new Intent(getApplicationContext(), ExitActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // With no current song, the play button starts playback through playNext instead
                // of toggling.
                if(currentSong!=null)
                    togglePlayPause(v);
                else
                    player.playNext();
                break;

            case R.id.btn_forward:
                // Example: the flag is "10", musicSwitchAdLoaded is 1 and the timer has passed, so
                // the ad is shown with action 1 and the skip happens in the ad callback. If any of
                // these checks fails, the skip runs at once.
                if (!interstitialMusicFlag.equalsIgnoreCase("00")) {
                    if (musicSwitchAdLoaded > 0 && musicSwitchAdTimer.isIntervalPassed()) {
                        musicSwitchAction = 1;
                        this.handleMusicSwitchAction(musicSwitchAdLoaded);
                    } else {
                        player.playNext();
                    }
                } else {
                    player.playNext();
                }
                break;

            case R.id.btn_backward:
                if (!interstitialMusicFlag.equalsIgnoreCase("00")) {
                    if (musicSwitchAdLoaded > 0 && musicSwitchAdTimer.isIntervalPassed()) {
                        // Action 0 makes the music-switch ad callbacks call playPrevious instead
                        // of playNext once the ad is done.
                        musicSwitchAction = 0;
                        this.handleMusicSwitchAction(musicSwitchAdLoaded);
                    } else {
                        player.playPrevious();
                    }
                } else {
                    player.playPrevious();
                }
                break;

            default:
                break;
        }
    }

    private void updateCurrentSong(MusicItem song) {
        // Passes the song, with its state, to the adapter so the list row can show that state.
        musicAdapter.updateSong(song);
    }

    private void initPlayer() {
        // Called from onCreate with the empty starting list and again from the load callback with
        // the loaded list. Each call repeats the same settings and attaches a new PendingIntent.
        player = MusicPlayer.getInstance(context);

        player.setNotificationEnabled(true);
        player.setSongs(songList);
        player.setAutoPlayNext(true);

        // The PendingIntent is passed to the player through setContentIntent.
        player.setContentIntent(createPendingIntent());
    }

    private void restorePlayerSong() {
        // Re-syncs the UI only when the player is already playing after the list loads. A paused
        // or stopped player leaves the panel showing defaults.
        if (player.isPlaying()) {
            currentSong = player.getCurrentSong();

            if (currentSong != null) {
                // The song object takes the player's state, so the adapter row matches the actual
                // playback state.
                currentSong.setState(player.state);
                showSong(currentSong);
                updateCurrentSong(currentSong);
            }
        }
    }

    private void startFirebaseThread() {
        // Only the database reference is fetched off the main thread. The listener is attached
        // after posting back, because the callback touches activity state.
        Thread firebaseThread = new Thread() {
            @Override
            public void run() {
                firebaseDatabase = FirebaseDatabase.getInstance().getReference();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFirebaseLinks();
                    }
                });
            }
        };

        firebaseThread.start();
    }

    private void initFirebase() {
        firebaseRoot = getString(R.string.firebase_root);
        // Both statics must be set before startFirebaseThread, since the thread posts to
        // mainHandler and loadFirebaseLinks reads firebaseRoot.
        mainHandler = new Handler();

        startFirebaseThread();
    }

    private void loadFirebaseLinks() {
        // Reads the whole snapshot once. Every link sits at root / firebase_child_json /
        // firebase_link_json_N.
        firebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A value is saved only if it exists and is longer than one character after
                // trimming. Example: " x " trims to "x", length 1, so it is ignored and the stored
                // link stays. The saved value itself is untrimmed.
                if (snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_1)).getValue() != null) {
                    if (snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_1)).getValue().toString().trim().length() > 1) {
                        firebaseLink1 = snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_1)).getValue().toString();
                        // Saved links are read by getLinkUrl at the next onCreate. The URLs
                        // already resolved in this run are not changed.
                        saveLinkUrl(1, firebaseLink1);
                    }
                }

                if (snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_2)).getValue() != null) {
                    if (snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_2)).getValue().toString().trim().length() > 1) {
                        firebaseLink2 = snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_2)).getValue().toString();
                        saveLinkUrl(2, firebaseLink2);
                    }
                }

                if (snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_3)).getValue() != null) {
                    if (snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_3)).getValue().toString().trim().length() > 1) {
                        firebaseLink3 = snapshot.child(firebaseRoot).child(getString(R.string.firebase_child_json)).child(getString(R.string.firebase_link_json_3)).getValue().toString();
                        saveLinkUrl(3, firebaseLink3);
                    }
                }

                // The timestamp is written even when no link changed, so isTimeExpired keeps
                // returning false until the Firebase interval passes again.
                saveTimestamp(getString(R.string.key_firebase_time));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private PendingIntent createPendingIntent() {
        // Used as the player's content intent. The "openplayer" action marks launches that come
        // through this intent.
        Intent openplayer = new Intent(context, MusicActivity.class);
        openplayer.setAction("openplayer");
        openplayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // An explicit mutability flag is required from Android 12 on. Request code 0 means every
        // call yields the same PendingIntent identity.
        return PendingIntent.getActivity(context, 0, openplayer, PendingIntent.FLAG_IMMUTABLE);
    }

    private AdSize getAdSize() {
        // The adaptive banner API wants the width in density-independent pixels. Example: 1080 px
        // at density 2.625 gives 411 dp after the int cast.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    private void initViews() {
        playPauseView = findViewById(R.id.btn_play);
        albumArtBlur = findViewById(R.id.image_songAlbumArtBlur);
        albumArtView = findViewById(R.id.image_songAlbumArt);
        bottomAlbumArt = findViewById(R.id.img_bottom_albArt);
        backwardButton = findViewById(R.id.btn_backward);
        forwardButton = findViewById(R.id.btn_forward);
        progressSlider = findViewById(R.id.audio_progress_control);
        playPauseLayout = findViewById(R.id.pgPlayPauseLayout);
        lineProgress = findViewById(R.id.lineProgress);
        panelTimeProgress = findViewById(R.id.slidepanel_time_progress);
        panelTimeTotal = findViewById(R.id.slidepanel_time_total);
        bottomTimeProgress = findViewById(R.id.slidepanel_time_progress_bottom);
        bottomTimeTotal = findViewById(R.id.slidepanel_time_total_bottom);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        // The overlay becomes visible during buffering. Consuming its clicks keeps taps from
        // reaching the transport controls underneath while audio loads.
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ignore clicks
            }
        });
        // The button starts in the play shape. onPlayerStateChanged switches it as playback starts
        // or pauses.
        playPauseView.animateToPlay();

        setBlackTint(backwardButton);
        setBlackTint(forwardButton);

        songNameView = findViewById(R.id.text_songName);
        songAlbumView = findViewById(R.id.text_songAlb);
        bottomSongName = findViewById(R.id.txt_bottom_SongName);
        bottomSongAlbum = findViewById(R.id.txt_bottom_SongAlb);

        slidingPanel = findViewById(R.id.sliding_layout);
        slideBottomView = findViewById(R.id.slideBottomView);
        // The collapsed bar is shown from the start. onPanelSlide hides it once the panel is fully
        // open.
        slideBottomView.setVisibility(View.VISIBLE);

        slideBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // With a maximum of 0 the slider cannot seek until showSong sets the song length in
        // milliseconds.
        progressSlider.setMax(0);
        progressSlider.setOnValueChangedListener(this);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // An offset of 0 means the panel is collapsed, so the mini bar returns. Values
                // strictly between 0 and 1 are mid-drag and change nothing. Anything else hides
                // the bar.
                if(slideOffset == 0.0f) {
                    panelHidden = false;
                    slideBottomView.setVisibility(View.VISIBLE);
                }
                else if(slideOffset > 0.0f && slideOffset < 1.0f) {
                    // still sliding, leave the bottom view as it is
                }
                else{
                    panelHidden = true;
                    slideBottomView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The switch reads the state being left, not the new one. Leaving EXPANDED,
                // ANCHORED or HIDDEN pauses the banner, and leaving COLLAPSED resumes it.
                switch(previousState) {
                    case EXPANDED:
                    case ANCHORED:
                    case HIDDEN:
                        panelHidden = true;

                        if (adView != null && adView.isShown()) {
                            adView.pause();
                        }

                        break;
                    case COLLAPSED:
                        panelHidden = false;

                        if (adView != null && adView.isShown()) {
                            adView.resume();
                        }

                        break;
                    default:
                        panelHidden = false;

                        break;
                }
            }
        });

        musicListView = findViewById(R.id.musicList);
        // The adapter starts with an empty list. The load callback fills it with setSongs.
        musicAdapter = new SongAdapter(context, new ArrayList<MusicItem>());
        musicAdapter.setSongClickListener(new SongAdapter.SongClickListener() {
            @Override
            public void onSongClick(MusicItem item) {
                // The clicked song is played, or opened externally, before any ad logic, so an ad
                // never delays the start of the new song.
                handleSongClick(item);
                SlidingUpPanelLayout.PanelState currentPanelState = slidingPanel.getPanelState();

                // The ad and the panel expansion are considered only when the panel is not already
                // expanded and the player reports playing after the click. Otherwise the panel is
                // left as it is.
                if (currentPanelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (player.isPlaying()) {
                        if (!interstitialMainExitFlag.equalsIgnoreCase("00")) {
                            // The main-exit ad is gated by both the main-exit timer and the
                            // music-switch timer, so a recent ad of either kind suppresses it.
                            if (mainExitAdLoaded > 0 && musicSwitchAdTimer.isIntervalPassed() && mainExitAdTimer.isIntervalPassed()) {
                                // Action 0 makes every main-exit callback path expand the panel
                                // instead of opening ExitActivity.
                                mainExitAction = 0;
                                adState = 0;
                                handleMainExitAction(mainExitAdLoaded);
                            }
                            else {
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }
                        else {
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                }
            }
        });

        musicListView.setAdapter(musicAdapter);

        // Every failure case falls back to the same default art. RGB_565 uses 2 bytes per pixel
        // instead of 4, halving bitmap memory.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_album_art)
                .showImageForEmptyUri(R.drawable.bg_default_album_art)
                .showImageOnFail(R.drawable.bg_default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void loadIronSourceConfig() {
        // The app key defaults to a string resource. The placement names default to "", which the
        // show methods treat as "use the default placement".
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        ironSourceAppKey = appConfig.getString(getString(R.string.key_iron_source_app), getString(R.string.ironsource_app_key));
        ironSourceMainExitName = appConfig.getString(getString(R.string.key_iron_interstitial_main_exit_name), "");
        ironSourceMusicSwitchName = appConfig.getString(getString(R.string.key_iron_interstitial_music_switch_name), "");
    }

    public void loadAdConfig() {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        // Stored ids win. Without one, the resource value is decoded with decodeKey each time this
        // runs.
        admobBannerId = appConfig.getString(getString(R.string.key_admob_banner_music_id), StringCipher.transform(getString(R.string.admob_banner_music), decodeKey));
        admobMainExitId = appConfig.getString(getString(R.string.key_admob_interstitial_main_exit_id), StringCipher.transform(getString(R.string.admob_interstitial_main_exit), decodeKey));
        admobMusicSwitchId = appConfig.getString(getString(R.string.key_admob_interstitial_music_switch_id), StringCipher.transform(getString(R.string.admob_interstitial_music_switch), decodeKey));

        bannerFlag = appConfig.getString(getString(R.string.key_flag_banner_music), getString(R.string.value_flag_banner_music));
        interstitialMainExitFlag = appConfig.getString(getString(R.string.key_flag_interstitial_main_exit), getString(R.string.value_flag_interstitial_main_exit));
        appConfig.getString(getString(R.string.key_flag_interstitial_on_exit), getString(R.string.value_flag_interstitial_on_exit));
        // The flag defaults come from string resources, so before the first successful load the
        // built-in flags decide which networks run.
        interstitialMusicFlag = appConfig.getString(getString(R.string.key_flag_interstitial_music_switch), getString(R.string.value_flag_interstitial_music_switch));
    }

    public void loadIntervalConfig() {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        // Both values are kept as strings and parsed by Integer.valueOf where the timers are built
        // or updated.
        this.mainExitIntervalFlag = appConfig.getString(getString(R.string.key_flag_interval_main_exit), getString(R.string.value_flag_interval_main_exit));
        this.musicSwitchIntervalFlag = appConfig.getString(getString(R.string.key_flag_interval_music_switch), getString(R.string.value_flag_interval_music_switch));
    }

    private void handleBannerFlag(String flagValue) {
        // split("") yields one element per character, so "21" becomes ["2","1"] and index 0 is the
        // primary network. An empty flag gives [""], which matches no case.
        String[] flags = flagValue.split("");
        String bannerFlag = flags[0];

        switch(bannerFlag) {
            case "0":
                // A primary of "0" clears any banner left in the container from an earlier load.
                bannerContainer.removeAllViews();
                break;
            case "1":
                loadBannerAd();
                break;
            case "2":
                loadIronSourceBanner();
                break;
            default:
                break;
        }
    }

    private void handleMainExitInterstitialFlag(String flagValue) {
        // Only the first character matters here. "1" starts an AdMob load and "2" starts an
        // IronSource load. The fallback character is read later by the failure callbacks.
        String[] flags = flagValue.split("");
        String interstitialFlag = flags[0];

        switch(interstitialFlag) {
            case "1":
                loadMainExitInterstitial();
                break;
            case "2":
                loadIronSourceMainExit();
                break;
            default:
                break;
        }
    }

    private void handleMusicSwitchInterstitialFlag(String flagValue) {
        String[] flags = flagValue.split("");
        String interstitialFlag = flags[0];

        switch(interstitialFlag) {
            case "1":
                loadMusicSwitchInterstitial();
                break;
            case "2":
                loadIronSourceMusicSwitch();
                break;
            default:
                break;
        }
    }

    private void handleMainExitFlag(String flagValue) {
        // Only "1" builds the AdMob FullScreenContentCallback. IronSource uses its own listener,
        // so "0" and "2" need nothing here.
        String[] flags = flagValue.split("");
        String mainExitFlag = flags[0];

        switch(mainExitFlag) {
            case "0":
                // noop
                break;
            case "1":
                createMainExitCallback();
                break;
            case "2":
                // noop
                break;
            default:
                break;
        }
    }

    private void handleMusicSwitchFlag(String flagValue) {
        String[] flags = flagValue.split("");
        String musicSwitchFlag = flags[0];

        switch(musicSwitchFlag) {
            case "0":
                // noop
                break;
            case "1":
                createMusicSwitchCallback();
                break;
            case "2":
                // noop
                break;
            default:
                break;
        }
    }

    /**
     * The argument is the loaded-state value: 1 shows AdMob and 2 shows IronSource. 0 does
     * nothing, and callers check for a value above 0 before calling.
     */
    private void handleMainExitAction(int adState) {
        switch(adState) {
            case 1:
                this.showMainExitAd();
                break;
            case 2:
                this.showIronSourceMainExit();
                break;
            default:
                break;
        }
    }

    private void handleMusicSwitchAction(int adState) {
        switch(adState) {
            case 1:
                this.showMusicSwitchAd();
                break;
            case 2:
                this.showIronSourceMusicSwitch();
                break;
            default:
                break;
        }
    }

    private void initAds() {
        // Order matters here. The callbacks built by handleMainExitFlag and handleMusicSwitchFlag
        // must exist before the interstitial loads that follow attach them.
        this.initAdSdks();

        this.handleMainExitFlag(interstitialMainExitFlag);
        this.handleMainExitInterstitialFlag(interstitialMainExitFlag);
        this.handleMusicSwitchFlag(interstitialMusicFlag);
        this.handleMusicSwitchInterstitialFlag(interstitialMusicFlag);
    }

    public void initAdSdks() {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);

        // These locals hide the fields of the same names and are read back from preferences. The
        // banner choice further down uses the field, through this.bannerFlag.
        String bannerFlag = appConfig.getString(getString(R.string.key_flag_banner_music), getString(R.string.value_flag_banner_music));
        String interstitialMusicFlag = appConfig.getString(getString(R.string.key_flag_interstitial_music_switch), getString(R.string.value_flag_interstitial_music_switch));
        String interstitialMainExitFlag = appConfig.getString(getString(R.string.key_flag_interstitial_main_exit), getString(R.string.value_flag_interstitial_main_exit));

        // A network's SDK starts if its digit appears at any position in any of the three flags.
        // Example: banner "12" starts both SDKs, because either network may serve as primary or
        // fallback.
        if (bannerFlag.contains("1") || interstitialMusicFlag.contains("1") || interstitialMainExitFlag.contains("1")) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }

        if (bannerFlag.contains("2") || interstitialMusicFlag.contains("2") || interstitialMainExitFlag.contains("2")) {
            // Starts IronSource with the key from loadIronSourceConfig, for banners and
            // interstitials only.
            IronSource.init(this, ironSourceAppKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.setMetaData("Facebook_IS_CacheFlag","IMAGE");
        }

        this.handleBannerFlag(this.bannerFlag);

        String [] array = interstitialMainExitFlag.split("");

        // A third character of "0" restarts the timer, so the first interstitial waits a full
        // interval after ads start. Example: "120" restarts it, while "12" or "121" leaves the
        // stored timer alone.
        if (array.length > 2 && array[2].equalsIgnoreCase("0")) {
            mainExitAdTimer.restart();
        }

        array = interstitialMusicFlag.split("");

        if (array.length > 2 && array[2].equalsIgnoreCase("0")) {
            musicSwitchAdTimer.restart();
        }
    }

    private void loadBannerAd() {
        if (adView != null) {
            // Destroys any earlier AdView before making a new one, so a retry from the IronSource
            // fallback does not leave an old banner alive.
            adView.destroy();
        }
        adView = new AdView(MusicActivity.this);
        adView.setAdUnitId(admobBannerId);
        // The view stays hidden and out of the container until onAdLoaded, so a failed load never
        // takes layout space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps exactly one banner in the container, whichever network
                // loaded last.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adView.setVisibility(View.GONE);

                String[] flags = bannerFlag.split("");
                // A one-character flag has no fallback. "0" or "1" only clears the container, and
                // "2" hands over to IronSource. Example: flag "12" fails on AdMob and then tries
                // IronSource.
                String fallbackFlag = flags.length > 1 ? flags[1] : "";

                switch(fallbackFlag) {
                    case "0":
                    case "1":
                        bannerContainer.removeAllViews();
                        break;
                    case "2":
                        loadIronSourceBanner();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadIronSourceBanner() {
        Log.v("AAAAA", "MusicActivity initIronSourceBanner()");
        // Any earlier IronSource banner is destroyed before another is created, so a repeated call
        // or a fallback from AdMob replaces it.
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ironSourceBanner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Log.v("AAAAA", "MusicActivity initIronSourceBanner() onBannerAdLoaded()");
                bannerContainer.removeAllViews();
                // Inserted at index 0 with full width and wrapped height, after the container has
                // been emptied.
                bannerContainer.addView(ironSourceBanner, 0, layoutParams);
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.v("AAAAA", "MusicActivity initIronSourceBanner() onBannerFailed(): " + ironSourceError.getErrorMessage() +  " - " + ironSourceError.getErrorCode() + " - " + ironSourceError.toString());
                // Mirror of the AdMob fallback, so two failing networks can call each other at
                // most once in each direction per flag. A one-character flag has no fallback.
                String[] flags = bannerFlag.split("");
                String fallbackFlag = flags.length > 1 ? flags[1] : "";

                switch(fallbackFlag) {
                    case "0":
                    case "2":
                        bannerContainer.removeAllViews();
                        break;
                    case "1":
                        loadBannerAd();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBannerAdClicked() {
            }

            @Override
            public void onBannerAdLeftApplication() {
            }

            @Override
            public void onBannerAdScreenPresented() {
            }

            @Override
            public void onBannerAdScreenDismissed() {
            }
        });

        // Loading starts only after the listener is set, so the loaded and failed callbacks are
        // not missed.
        IronSource.loadBanner(ironSourceBanner);
    }

    private void createMainExitCallback() {
        mainExitCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Each AdMob interstitial is shown only once, so the reference is dropped and a
                // new load starts right away for the next time.
                mainExitInterstitial = null;
                loadMainExitInterstitial();
                // The recorded action is read when the ad closes, so it reflects whatever the last
                // caller set before showing.
                int action = mainExitAction;
                if (action == 1) {
                    openExitActivity();
                }
                else if (action == 0) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Unlike dismissal, this path starts no reload. mainExitAdLoaded keeps its value
                // until the next load succeeds or fails.
                mainExitInterstitial = null;

                if (mainExitAction == 1) {
                    openExitActivity();
                }
                else if (mainExitAction == 0) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Restarting on show rather than on dismiss means the interval counts from the
                // moment the ad appeared.
                mainExitAdTimer.restart();
            }
        };
    }

    private void createMusicSwitchCallback() {
        musicSwitchCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                musicSwitchInterstitial = null;
                loadMusicSwitchInterstitial();
                int action = musicSwitchAction;
                if (action == 1) {
                    player.playNext();
                }
                else if (action == 0) {
                    player.playPrevious();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                musicSwitchInterstitial = null;
                // After a failed show the music-switch callback reloads at once and still performs
                // the skip, so the user's button press is never lost.
                loadMusicSwitchInterstitial();
                int action = musicSwitchAction;

                if (action == 1) {
                    player.playNext();
                }
                else if (action == 0) {
                    player.playPrevious();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The timer restart gates the next forward or backward ad, and also song-click
                // ads, which check this timer too.
                musicSwitchAdTimer.restart();
            }
        };
    }

    private void showMainExitAd() {
        if (mainExitInterstitial != null) {
            // When the ad shows, the deferred action runs later in the FullScreenContentCallback.
            mainExitInterstitial.show(this);
        }
        else {
            if (mainExitInterstitial == null) {
                // With nothing loaded, a load is started for next time and the action runs at
                // once, so the user is never left waiting on an ad.
                loadMainExitInterstitial();
            }

            int action = mainExitAction;

            if (action == 1) {
                openExitActivity();
            }
            else if (action == 0) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    private void showMusicSwitchAd() {
        if (musicSwitchInterstitial != null) {
            // Shows the loaded music-switch ad. The skip waits for the callback.
            musicSwitchInterstitial.show(this);
        }
        else {
            if (musicSwitchInterstitial == null) {
                // With nothing loaded, a load starts for the next switch and the requested skip
                // happens at once.
                loadMusicSwitchInterstitial();
            }

            int action = musicSwitchAction;

            if (action == 1) {
                player.playNext();
            }
            else if (action == 0) {
                player.playPrevious();
            }
        }
    }

    private void loadMainExitInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // On success the state becomes 1 and the prebuilt callback is attached. A null callback,
        // when flag index 0 is not "1", simply means no dismissal handling.
        InterstitialAd.load(this, admobMainExitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mainExitInterstitial = interstitialAd;
                mainExitAdLoaded = 1;
                interstitialAd.setFullScreenContentCallback(mainExitCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mainExitInterstitial = null;
                mainExitAdLoaded = 0;

                String[] flags = interstitialMainExitFlag.split("");
                // Only a fallback of "2" tries IronSource after an AdMob failure. Any other second
                // character, or none, leaves no main-exit ad ready.
                String interstitialFlag = flags.length > 1 ? flags[1] : "";

                switch(interstitialFlag) {
                    case "2":
                        loadIronSourceMainExit();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadMusicSwitchInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The music-switch counterpart of loadMainExitInterstitial, with the same state values and
        // fallback rule.
        InterstitialAd.load(this, admobMusicSwitchId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                musicSwitchInterstitial = interstitialAd;
                musicSwitchAdLoaded = 1;
                interstitialAd.setFullScreenContentCallback(musicSwitchCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                musicSwitchInterstitial = null;
                musicSwitchAdLoaded = 0;

                String[] flags = interstitialMusicFlag.split("");
                // Example: flag "12" with AdMob failing starts loadIronSourceMusicSwitch. Flag "1"
                // stops here.
                String interstitialFlag = flags.length > 1 ? flags[1] : "";

                switch(interstitialFlag) {
                    case "2":
                        loadIronSourceMusicSwitch();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadIronSourceMainExit() {
        // Does nothing when IronSource already has an interstitial ready. In that case no listener
        // is installed and mainExitAdLoaded is not moved to 2 here.
        if (!IronSource.isInterstitialReady()) {
            // Installed through the same static setter that loadIronSourceMusicSwitch uses, so the
            // listener from whichever of the two ran last receives the events.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    mainExitAdLoaded = 2;
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    // Only the IronSource state is cleared, so a failure here never throws away an
                    // AdMob interstitial that is already marked 1.
                    if (mainExitAdLoaded == 2) {
                        mainExitAdLoaded = 0;
                    }

                    String[] flags = interstitialMainExitFlag.split("");
                    // The mirror of the AdMob rule: a fallback of "1" retries through AdMob after
                    // IronSource fails.
                    String interstitialFlag = flags.length > 1 ? flags[1] : "";

                    switch(interstitialFlag) {
                        case "1":
                            loadMainExitInterstitial();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onInterstitialAdOpened() {
                    mainExitAdTimer.restart();
                }

                @Override
                public void onInterstitialAdClosed() {
                    // Requests the next interstitial right after closing, before running the
                    // action, so one can be ready for the next gate.
                    IronSource.loadInterstitial();
                    int action = mainExitAction;

                    if (action == 1) {
                        openExitActivity();
                    }
                    else if (action == 0) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    // A failed show clears the ready state and still runs the deferred action, so
                    // the exit or the panel expansion always happens.
                    if (mainExitAdLoaded == 2) {
                        mainExitAdLoaded = 0;
                    }

                    if (mainExitAction == 1) {
                        openExitActivity();
                    }
                    else if (mainExitAction == 0) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                }
            });

            IronSource.loadInterstitial();
        }
    }

    private void loadIronSourceMusicSwitch() {
        // Same rule as the main-exit loader: no load and no listener change while IronSource
        // already reports an interstitial ready.
        if (!IronSource.isInterstitialReady()) {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    // The ready state lets the forward and backward buttons choose IronSource,
                    // because 2 goes to showIronSourceMusicSwitch.
                    musicSwitchAdLoaded = 2;
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (musicSwitchAdLoaded == 2) {
                        musicSwitchAdLoaded = 0;
                    }

                    String[] flags = interstitialMusicFlag.split("");
                    String interstitialFlag = flags.length > 1 ? flags[1] : "";

                    switch(interstitialFlag) {
                        case "1":
                            loadMusicSwitchInterstitial();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onInterstitialAdOpened() {
                    musicSwitchAdTimer.restart();
                }

                @Override
                public void onInterstitialAdClosed() {
                    // Starts the next interstitial load and then performs the skip the user asked
                    // for before the ad.
                    IronSource.loadInterstitial();
                    int action = musicSwitchAction;
                    if (action == 1) {
                        player.playNext();
                    }
                    else if (action == 0) {
                        player.playPrevious();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    if (musicSwitchAdLoaded == 2) {
                        musicSwitchAdLoaded = 0;
                    }

                    if (musicSwitchAction == 1) {
                        player.playNext();
                    }
                    else if (musicSwitchAction == 0) {
                        player.playPrevious();
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                }
            });

            IronSource.loadInterstitial();
        }
    }

    private void showIronSourceMainExit() {
        // Readiness is checked again at show time. An ad that is no longer ready falls through to
        // running the action directly.
        if (IronSource.isInterstitialReady()) {
            // An empty placement name shows the default placement. Otherwise the configured name
            // is passed on.
            if (ironSourceMainExitName.isEmpty()) {
                IronSource.showInterstitial();
            }
            else {
                IronSource.showInterstitial(ironSourceMainExitName);
            }
        }
        else {
            if (mainExitAction == 1) {
                openExitActivity();
            }
            else if (mainExitAction == 0) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    private void showIronSourceMusicSwitch() {
        if (IronSource.isInterstitialReady()) {
            // Same placement rule for the music-switch slot, with its own configured name.
            if (ironSourceMusicSwitchName.isEmpty()) {
                IronSource.showInterstitial();
            }
            else {
                IronSource.showInterstitial(ironSourceMusicSwitchName);
            }
        }
        else {
            if (musicSwitchAction == 1) {
                player.playNext();
            }
            else if (musicSwitchAction == 0) {
                player.playPrevious();
            }
        }
    }

    private void loadSongs(String filePath, int musicListType, Boolean intervalExpired) {
        // MusicLoader receives the URL, the list number and whether the refresh interval has
        // passed. All results come back through the callback below.
        MusicLoader.loadMusicAsync(context, filePath, musicListType, intervalExpired, new MusicLoadCallback() {
            @Override
            public void onMusicLoaded(List<MusicItem> musicItems, AppConfig appConfig) {
                // The field now points at the new list. The adapter gets it here, and the player
                // gets it through the initPlayer call below.
                songList = musicItems;
                musicAdapter.setSongs(songList);
                // The remote config is saved first, because the checks and config reloads below
                // all read the "appconfig" preferences.
                saveAppConfig(appConfig);

                // A load whose source is MusicLoader.statusError does not refresh the timestamp,
                // so the next launch still sees an expired interval.
                if (!appConfig.getSource().equalsIgnoreCase(MusicLoader.statusError)) {
                    saveTimestamp(getString(R.string.key_browser_music_time));
                }

                // Either check can show a blocking dialog. The break check can also open a URI and
                // finish the activity directly.
                checkInstallSource();
                checkBreak();
                // Rebinds the player so it plays from the list just loaded rather than the one it
                // was given in onCreate.
                initPlayer();

                restorePlayerSong();

                // Re-reads the preferences just written by saveAppConfig, so the ad fields use the
                // newly delivered ids, names and flags.
                loadIronSourceConfig();
                loadAdConfig();
                loadIntervalConfig();
                loadMenuConfig();

                // The timers were built in onCreate with the older values. Here they take the
                // freshly saved intervals before ads start.
                mainExitAdTimer.setInterval(Integer.valueOf(mainExitIntervalFlag));
                musicSwitchAdTimer.setInterval(Integer.valueOf(musicSwitchIntervalFlag));

                // Ads start only after a load has succeeded. A failed load never reaches here, so
                // no ad SDK is initialised in that run.
                initAds();
            }

            @Override
            public void onLoadFailed() {
            }
        });
    }

    public void loadMenuConfig() {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        String menu = appConfig.getString(getString(R.string.key_show_more_app_menu), getString(R.string.value_show_more_app_menu));
        String button = appConfig.getString(getString(R.string.key_show_more_app_button), getString(R.string.value_show_more_app_button));
    }

    public String getShowMoreAppMenu() {
        // The default comes from a string resource until a loaded AppConfig saves its own value.
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        String showMoreMenu = appConfig.getString(getString(R.string.key_show_more_app_menu), getString(R.string.value_show_more_app_menu));
        return showMoreMenu;
    }

    private void handleSongClick(MusicItem clickedItem) {
        // Items of type "3" are links: they open in whatever app handles ACTION_VIEW for the URL
        // and are never passed to the player.
        if (clickedItem.getType().equalsIgnoreCase("3")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedItem.getUrl()));
            startActivity(intent);
        }
        else {
            // Playback starts only once the player exists. showSong then updates the panel at
            // once, without waiting for a player callback.
            if (player != null) {
                player.play(clickedItem);
                showSong(clickedItem);
            }
        }
    }

    @Override
    public void onSongStarted(int songIndex, MusicItem songItem) {
        showSong(songItem);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is in milliseconds, the same unit as the slider maximum set in showSong.
        progressSlider.setValue(progress);
        updateProgress(progress);

        // Once playback has moved past 10, buffering is taken as over and the spinner is
        // cancelled, even if no PLAYING state has arrived yet.
        if (progress > 10 && bufferingDialog.isShowing()) {
            showBuffering(bufferingDialog, false);
        }
    }

    @Override
    public void onSeek(int progress) {
        // Seeking is always followed by resume, so moving the slider while paused starts playback
        // again.
        player.seekTo(progress);
        player.resume();
    }

    @Override
    public void onPlayerStateChanged(int status) {
        // Buffering shows the dialog, playing and paused set the button, stopped resets the UI, and
        // none only marks the song. Any other state returns without touching the adapter.
        switch (status) {
            case PlaybackStateCompat.STATE_BUFFERING:
                showBuffering(bufferingDialog, true);
                playPauseLayout.setVisibility(View.VISIBLE);

                if (currentSong == null) {
                    return;
                }
                currentSong.setState(PlaybackStateCompat.STATE_NONE);

                break;
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseLayout.setVisibility(View.INVISIBLE);
                playPauseView.animateToPause();

                if (currentSong == null) {
                    return;
                }
                currentSong.setState(PlaybackStateCompat.STATE_PLAYING);

                break;
            case PlaybackStateCompat.STATE_STOPPED:
                showBuffering(bufferingDialog, false);
                playPauseLayout.setVisibility(View.INVISIBLE);
                playPauseView.animateToPlay();
                progressSlider.setValue(0);

                if (currentSong == null) {
                    return;
                }
                currentSong.setState(PlaybackStateCompat.STATE_NONE);

                break;
            case PlaybackStateCompat.STATE_NONE:
                if (currentSong == null) {
                    return;
                }
                currentSong.setState(PlaybackStateCompat.STATE_NONE);

                break;
            case PlaybackStateCompat.STATE_PAUSED:
                playPauseLayout.setVisibility(View.INVISIBLE);
                playPauseView.animateToPlay();

                if (currentSong == null) {
                    return;
                }
                currentSong.setState(PlaybackStateCompat.STATE_PAUSED);

                break;
            default:
                return;
        }

        // Reached only through the breaks above, each of which follows a null check, so the
        // adapter always gets a non-null song.
        updateCurrentSong(currentSong);
    }

    @Override
    public void onSongUpdated(int index, MusicItem songItem) {
        showSong(songItem);
        updateCurrentSong(songItem);
    }

    private void showSong(MusicItem song) {
        // Also resets the slider and the elapsed time, so a new song never shows the last song's
        // position.
        currentSong = song;
        progressSlider.setValue(0);
        progressSlider.setMin(0);
        // Durations are stored in seconds and the slider works in milliseconds. Example: "240"
        // gives a maximum of 240000. A non-numeric duration throws here, since this call has no
        // catch.
        progressSlider.setMax(Integer.valueOf(song.getDuration()) * 1000);

        updateProgress(0);
        updateTimeViews();
        updateSongInfo(song);
    }

    private void updateTimeViews() {
        try {
            // formatElapsedTime takes seconds. Example: "185" becomes "03:05". A non-numeric
            // duration is printed and leaves the old labels in place.
            String totalTime = DateUtils.formatElapsedTime(Long.parseLong(currentSong.getDuration()));

            bottomTimeTotal.setText(totalTime);
            panelTimeTotal.setText(totalTime);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(int progress) {
        try {
            String currentTime = "00.00";
            int percent = 0;
            // The player, not the argument, decides which song the labels describe, and
            // currentSong is updated to match, or to null.
            MusicItem songItem = player.getCurrentSong();
            currentSong = songItem;
            if (songItem != null) {
                // Example: progress 45000 ms with a duration of "180" gives "00:45". Then 45 * 100
                // / 180 = 25 in whole-number division, so the line shows 25 percent.
                if (progress != Long.parseLong(currentSong.getDuration())) {
                    currentTime = DateUtils.formatElapsedTime(progress / 1000);

                    Long totalTime = Long.parseLong(currentSong.getDuration());
                    percent = (int) ((((progress / 1000) * 100) / totalTime));
                }
            }

            // With no current song, the labels show "00.00" and the line progress returns to 0.
            bottomTimeProgress.setText(currentTime);
            panelTimeProgress.setText(currentTime);
            lineProgress.setLineProgress(percent);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void updateSongInfo(MusicItem song) {
        // The panel and the collapsed bottom bar show the same title and album.
        songNameView.setText(song.getTitle());
        songAlbumView.setText(song.getAlbum());
        bottomSongName.setText(song.getTitle());
        bottomSongAlbum.setText(song.getAlbum());

        // Three loads of the same URL share imageLoadListener. Only the first one to complete
        // fades in, and the others appear without animation.
        imageLoaderUtil.displayImage(song.getImageUrl(), albumArtBlur, displayImageOptions, imageLoadListener);
        imageLoaderUtil.displayImage(song.getImageUrl(), albumArtView, displayImageOptions, imageLoadListener);
        imageLoaderUtil.displayImage(song.getImageUrl(), bottomAlbumArt, displayImageOptions, imageLoadListener);
    }

    /**
     * Static so it uses only the dialog passed in. Message and style are set again on each call,
     * and failures from show or cancel are printed and ignored.
     */
    private static void showBuffering(ProgressDialog mProgressDialog, boolean show) {
        try {
            mProgressDialog.setMessage("Buffering...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (show) {
                mProgressDialog.show();
            }
            else {
                // cancel also closes the dialog, and it is called even when the dialog is not
                // showing.
                mProgressDialog.cancel();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for a progress bar with id pg in the image view's parent. Passing false makes it
     * visible and passing true hides it, and any failure such as a view that is not an ImageView
     * is printed and ignored.
     */
    private static void showAlbumArtProgress(View imageView, boolean show) {
        try {
            View parentView = (View) ((ImageView) imageView).getParent();
            ProgressBar p = parentView.findViewById(R.id.pg);

            if(p!=null){
                if(!show)
                    p.setVisibility(View.VISIBLE);
                else
                    p.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBlackTint(ImageView imageView) {
        try {
            // Both skip buttons are tinted black, and the try block stops a failure here from
            // ending initViews early.
            imageView.setColorFilter(Color.BLACK);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlayPause(View playPauseButton) {
        // The icon is animated here directly, and onPlayerStateChanged sets it again when the
        // player's state callback arrives.
        if (player.isPlaying()) {
            player.pause();
            ((PlayPauseView) playPauseButton).animateToPlay();
        }
        else {
            // Restarts through play with the remembered song. currentSong is non-null here,
            // because onClick sends the null case to playNext.
            player.play(currentSong);
            ((PlayPauseView) playPauseButton).animateToPause();
        }
    }

    @Override
    public void onSongSelected(int songIndex, MusicItem songItem) {
        showSong(songItem);
    }

    private void setupNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();

                if (id == R.id.nav_about) {
                    aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
                    startActivity(aboutIntent);

                } else if (id == R.id.nav_moreApp) {
                    // Both URIs come from string resources. The store-style URI is tried first,
                    // and the http one is used only when no activity can handle it.
                    String moreAppUrl = getString(R.string.value_uri_more_app);
                    String moreAppHttp = getString(R.string.value_uri_more_http);

                    Uri uri = Uri.parse(moreAppUrl);

                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        startActivity(urlIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppHttp));

                        startActivity(intent);
                    }
                } else if (id == R.id.nav_send) {
                    // The shared text is the store listing address built from this app's package
                    // name.
                    String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");

                    startActivity(sharingIntent);
                } else if (id == R.id.nav_exit) {
                    // Exit only closes the drawer and returns early, skipping the START-edge close
                    // below. It does not finish the activity.
                    drawerLayout.closeDrawers();

                    return true;
                } else if (id == R.id.nav_list1) {
                    // Each list entry reloads songs from its URL and records it as the active list
                    // for later launches.
                    playPlaylist(1, playlist1Url);
                } else if (id == R.id.nav_list2) {
                    playPlaylist(2, playlist2Url);
                } else if (id == R.id.nav_list3) {
                    playPlaylist(3, playlist3Url);
                }

                drawerLayout.closeDrawer(GravityCompat.START);

                return true;
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity. The set of URLs it has faded is kept for
     * the whole process.
     */
    private static class AlbumArtLoadListener extends SimpleImageLoadingListener {
        // images already faded in once are shown without the animation
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // A load that starts shows the spinner in the image's parent through the false
            // argument.
            showAlbumArtProgress(view, false);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showAlbumArtProgress(view, true);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Example: a URL already faded once in any view shows at once next time. A new URL
            // fades in over 1000 ms and is then remembered. The spinner is hidden either way.
            if(loadedImage!=null) {
                ImageView imageView = (ImageView) view;
                List<String> urls = loadedUrls;
                if (!urls.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    urls.add(imageUri);
                }
            }
            showAlbumArtProgress(view, true);
        }

    }

    @Override
    public void resetPlayerUi() {
        // Clears every time label, the line progress and the slider without changing the stored
        // song or the play button.
        bottomTimeTotal.setText("00.00");
        panelTimeTotal.setText("00.00");

        bottomTimeProgress.setText("00.00");
        panelTimeProgress.setText("00.00");
        lineProgress.setLineProgress(0);
        progressSlider.setValue(0);
    }

    /**
     * Stored links override the resource defaults. A list number outside 1 to 3 returns "", which
     * onCreate turns into the bare decoded base URL.
     */
    public String getLinkUrl(Integer musicListType) {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        String linkUrl = "";

        switch(musicListType) {
            case 1:
                linkUrl = appConfig.getString(getString(R.string.key_link_json_1), getString(R.string.value_link_json_1));
                break;
            case 2:
                linkUrl = appConfig.getString(getString(R.string.key_link_json_2), getString(R.string.value_link_json_2));
                break;
            case 3:
                linkUrl = appConfig.getString(getString(R.string.key_link_json_3), getString(R.string.value_link_json_3));
                break;
            default:
                break;
        }

        return linkUrl;
    }

    public Integer getLinkActive() {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        // Stored as an int, unlike most keys in this file, which hold strings.
        return appConfig.getInt(getString(R.string.key_link_json_active), 1);
    }

    public int getBrowserMusicInterval() {
        String key = getString(R.string.key_interval_browser_music);
        String defValue = getString(R.string.value_interval_browser_music);
        SharedPreferences sp = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        // Interval in minutes, kept as a string. A non-numeric stored value throws
        // NumberFormatException from parseInt.
        return Integer.parseInt(sp.getString(key, defValue));
    }

    public int getFirebaseInterval() {
        String key = getString(R.string.key_interval_firebase);
        String defValue = getString(R.string.value_interval_firebase);
        SharedPreferences sp = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        return Integer.parseInt(sp.getString(key, defValue));
    }

    public long getLongPref(String key) {
        SharedPreferences sp = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        // A missing key returns 0, which makes isTimeExpired report expired, so first runs always
        // refresh.
        return sp.getLong(key, 0);
    }

    public void saveLinkUrl(Integer musicListType, String urlValue) {
        SharedPreferences appConfig = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();

        // Unknown list numbers write nothing, but commit still runs on the unchanged editor.
        switch(musicListType) {
            case 1:
                editor.putString(getString(R.string.key_link_json_1), urlValue);
                break;
            case 2:
                editor.putString(getString(R.string.key_link_json_2), urlValue);
                break;
            case 3:
                editor.putString(getString(R.string.key_link_json_3), urlValue);
                break;
            default:
                break;
        }

        // commit writes synchronously, so the new link is already stored when this returns.
        editor.commit();
    }

    public void saveLinkActive(Integer linkNumber) {
        SharedPreferences appConfig = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        // Saved so the next onCreate in mode 2 opens the same list through getLinkActive.
        editor.putInt(getString(R.string.key_link_json_active), linkNumber);
        editor.commit();
    }

    public void saveAppConfig(AppConfig appConfig) {
        // The two interval strings are accepted only with fewer than 6 characters, so the largest
        // all-digit value is 99999 minutes. Every other field is saved whenever it is non-null,
        // and a null leaves the old stored value.
        if (appConfig.getIntervalFirebase() != null && appConfig.getIntervalFirebase().length() < 6) {
            saveString(getString(R.string.key_interval_firebase), appConfig.getIntervalFirebase());
        }
        if (appConfig.getIntervalBrowserMusic() != null && appConfig.getIntervalBrowserMusic().length() < 6) {
            saveString(getString(R.string.key_interval_browser_music), appConfig.getIntervalBrowserMusic());
        }
        if (appConfig.getInstallSource() != null) {
            saveString(getString(R.string.key_install_source), appConfig.getInstallSource());
        }
        if (appConfig.getInstallPackage() != null) {
            saveString(getString(R.string.key_install_package), appConfig.getInstallPackage());
        }
        if (appConfig.getFlagBannerMusic() != null) {
            saveString(getString(R.string.key_flag_banner_music), appConfig.getFlagBannerMusic());
        }
        if (appConfig.getFlagInterstitialMainExit() != null) {
            saveString(getString(R.string.key_flag_interstitial_main_exit), appConfig.getFlagInterstitialMainExit());
        }
        if (appConfig.getFlagInterstitialOnExit() != null) {
            saveString(getString(R.string.key_flag_interstitial_on_exit), appConfig.getFlagInterstitialOnExit());
        }
        if (appConfig.getFlagInterstitialMusicSwitch() != null) {
            saveString(getString(R.string.key_flag_interstitial_music_switch), appConfig.getFlagInterstitialMusicSwitch());
        }
        if (appConfig.getAdmobBannerMusicId() != null) {
            saveString(getString(R.string.key_admob_banner_music_id), appConfig.getAdmobBannerMusicId());
        }
        if (appConfig.getAdmobInterstitialMainExitId() != null) {
            saveString(getString(R.string.key_admob_interstitial_main_exit_id), appConfig.getAdmobInterstitialMainExitId());
        }
        if (appConfig.getAdmobInterstitialMusicSwitchId() != null) {
            saveString(getString(R.string.key_admob_interstitial_music_switch_id), appConfig.getAdmobInterstitialMusicSwitchId());
        }
        if (appConfig.getIronSourceApp() != null) {
            saveString(getString(R.string.key_iron_source_app), appConfig.getIronSourceApp());
        }
        if (appConfig.getIronInterstitialMainExitName() != null) {
            saveString(getString(R.string.key_iron_interstitial_main_exit_name), appConfig.getIronInterstitialMainExitName());
        }
        if (appConfig.getIronInterstitialMusicSwitchName() != null) {
            saveString(getString(R.string.key_iron_interstitial_music_switch_name), appConfig.getIronInterstitialMusicSwitchName());
        }
        if (appConfig.getFlagIntervalMainExit() != null) {
            saveString(getString(R.string.key_flag_interval_main_exit), appConfig.getFlagIntervalMainExit());
        }
        if (appConfig.getFlagIntervalMusicSwitch() != null) {
            saveString(getString(R.string.key_flag_interval_music_switch), appConfig.getFlagIntervalMusicSwitch());
        }
        if (appConfig.getBreakStatus() != null) {
            saveString(getString(R.string.key_break_status), appConfig.getBreakStatus());
        }
        if (appConfig.getBreakMessage() != null) {
            saveString(getString(R.string.key_break_message), appConfig.getBreakMessage());
        }
        if (appConfig.getBreakUri() != null) {
            saveString(getString(R.string.key_break_uri), appConfig.getBreakUri());
        }
        if (appConfig.getBreakVersion() != null) {
            saveString(getString(R.string.key_break_version), appConfig.getBreakVersion());
        }
        if (appConfig.getUriMoreApp() != null) {
            saveString(getString(R.string.key_uri_more_app), appConfig.getUriMoreApp());
        }
        if (appConfig.getUriMoreHttp() != null) {
            saveString(getString(R.string.key_uri_more_http), appConfig.getUriMoreHttp());
        }
        if (appConfig.getUriRateApp() != null) {
            saveString(getString(R.string.key_uri_rate_app), appConfig.getUriRateApp());
        }
        if (appConfig.getUriRateHttp() != null) {
            saveString(getString(R.string.key_uri_rate_http), appConfig.getUriRateHttp());
        }
        if (appConfig.getShowMoreAppButton() != null) {
            saveString(getString(R.string.key_show_more_app_button), appConfig.getShowMoreAppButton());
        }
        if (appConfig.getShowMoreAppMenu() != null) {
            saveString(getString(R.string.key_show_more_app_menu), appConfig.getShowMoreAppMenu());
        }
    }

    public boolean isTimeExpired(String key, int intervalInMinutes){
        // Minutes become milliseconds as a long, so large intervals do not overflow. Example: 60
        // gives 3600000.
        Long intervalInMilliSeconds = Long.valueOf(intervalInMinutes * 1000L * 60);
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);

        Long defaultStartTime = this.getLongPref(key);

        Long elapsedTime = cal.getTimeInMillis() - defaultStartTime;
        // Not expired only when 0 < elapsed < interval. Example: a timestamp saved 30 minutes ago
        // with a 60-minute interval gives false. A missing timestamp (0) or a clock set earlier
        // than the timestamp gives true.
        if (0 < elapsedTime && elapsedTime < intervalInMilliSeconds) {
            return false;
        }

        return true;
    }

    public void saveTimestamp(String key) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SharedPreferences appConfig = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        // The stored value is the current wall-clock time in milliseconds, which isTimeExpired
        // subtracts from a later now.
        editor.putLong(key, cal.getTimeInMillis());
        editor.commit();
    }

    public void saveString(String key, String value) {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString(key, value);
        // Each call commits on its own, so saveAppConfig performs one synchronous write per field
        // it saves.
        editor.commit();
    }

    public void checkBreak() {
        boolean _checkBreak = false;
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);

        String status = appConfig.getString(getString(R.string.key_break_status), getString(R.string.value_break_status));
        String message = appConfig.getString(getString(R.string.key_break_message), getString(R.string.value_break_message));

        // Only statuses "1" and "2" can trigger a break. Any other value skips both the version
        // check and the action.
        if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2")) {
            String versions = appConfig.getString(getString(R.string.key_break_version), getString(R.string.value_break_version));

            // A version list of "0" matches every build. Otherwise it is a comma-separated list
            // compared after trimming and ignoring case. Example: "1.2, 1.3" matches versionName
            // "1.3".
            if (versions.equalsIgnoreCase("0")) {
                _checkBreak = true;
            }
            else {
                String currentVersion = this.getVersionName();
                String[] versionArray = versions.split(",");

                for (int i = 0; i < versionArray.length; i++) {
                    String version = versionArray[i].trim();

                    if (currentVersion.equalsIgnoreCase(version)) {
                        _checkBreak = true;
                        break;
                    }
                }
            }
        }

        if (_checkBreak) {
            String breakUri = appConfig.getString(getString(R.string.key_break_uri), getString(R.string.value_break_uri));

            // Status 1 opens the break URI and finishes at once. Status 2 shows a dialog that
            // cannot be cancelled and does the same only when OK is pressed.
            if (status.equalsIgnoreCase("1")) {
                Uri uri = Uri.parse(breakUri);
                Intent breakIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(breakIntent);
                finish();
            }
            else if (status.equalsIgnoreCase("2")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Presentation);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(breakUri);
                        Intent breakIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(breakIntent);
                        finish();
                    }
                });
                builder.setCancelable(false);

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public void checkInstallSource() {
        SharedPreferences appConfig = getSharedPreferences("appconfig", Context.MODE_PRIVATE);

        String message = appConfig.getString(getString(R.string.key_break_message), getString(R.string.value_break_message));
        String installSrc = appConfig.getString(getString(R.string.key_install_source), getString(R.string.value_install_source));
        String pkg = appConfig.getString(getString(R.string.key_install_package), getString(R.string.value_install_package));
        boolean _checkBreak = false;

        // "0" turns this check off. Otherwise the installer must be in the comma-separated list,
        // or the dialog is shown.
        if (!installSrc.equalsIgnoreCase("0")) {
            String[] installers = installSrc.split(",");

            if (!isInstallerInList(new ArrayList<>(Arrays.asList(installers)))) {
                _checkBreak = true;
            }
        }

        // The same rule applies to the app's own package name: "0" skips the check, and otherwise
        // the name must appear in the list.
        if (!pkg.equalsIgnoreCase("0")){
            String[] packages = pkg.split(",");

            if (!isPackageInList(new ArrayList<>(Arrays.asList(packages)))) {
                _checkBreak = true;
            }
        }

        // Either failed check shows the break message in a dialog that cannot be cancelled, and
        // its OK button opens the break URI and finishes.
        if (_checkBreak) {
            String breakUri = appConfig.getString(getString(R.string.key_break_uri), getString(R.string.value_break_uri));
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Presentation);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(breakUri);
                    Intent breakIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(breakIntent);
                    finish();
                }
            });
            builder.setCancelable(false);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    public String getVersionName() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

            // Any lookup failure is printed and "" is returned, so a version list in checkBreak
            // matches only if it contains an empty entry.
            return info.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    
    boolean isInstallerInList(List<String> validInstallers) {
        String installer = null;

        try {
            // Before API 30, the installer comes from getInstallerPackageName. From API 30 on, it
            // is the initiating package reported by getInstallSourceInfo.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                installer = getPackageManager().getInstallerPackageName(this.getPackageName());
            }
            else {
                installer = getPackageManager().getInstallSourceInfo(this.getPackageName()).getInitiatingPackageName();
            }
        }
        catch (Exception ex) {
            // installer unknown, treated as not in the list
        }

        // An installer that cannot be determined, or is null, counts as not in the list, which the
        // caller treats as a failed check.
        return installer != null && validInstallers.contains(installer);
    }

    boolean isPackageInList(List<String> validPackages) {
        String pkg = this.getPackageName();

        // Compares the running package name against the configured list exactly, with case
        // counted.
        return pkg != null && validPackages.contains(pkg);
    }

    public String getTitleForMode(int linkNumber) {
        String appName = getString(R.string.app_name);

        // Example: list 2 gives the app name followed by " - " and the second list's label. Other
        // numbers return the bare app name.
        switch (linkNumber) {
            case 1:
                appName = appName + " - " + getString(R.string.txt_link_json_1);
                break;
            case 2:
                appName = appName + " - " + getString(R.string.txt_link_json_2);
                break;
            case 3:
                appName = appName + " - " + getString(R.string.txt_link_json_3);
                break;
            default:
                break;
        }

        return appName;
    }

    public void playPlaylist(int musicListType, String playlistUrl) {
        // The songs reload with the browser interval checked again. The list number is then saved
        // so later launches in mode 2 reopen this list.
        loadSongs(playlistUrl, musicListType, this.isTimeExpired(getString(R.string.key_browser_music_time), this.getBrowserMusicInterval()));
        this.saveLinkActive(musicListType);
        setTitle(getTitleForMode(musicListType));

        // The current song is stopped only after the new load has been started. The new list
        // reaches the player when the load callback calls initPlayer.
        if (player.isPlaying()) {
            player.stop();
        }
    }

}
