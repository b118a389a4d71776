/*
 * Runs the app's main screen: a navigation drawer, a six-page tab pager with arrow buttons, a
 * small player bar, and two level meters that jitter around the music volume while the shared
 * media player plays. A background thread wakes every 50–99 ms and messages uiHandler, which sets
 * the meters from volumePercent plus random offsets, while broadcast receivers keep volumePercent,
 * the song title, the play icon and the meters in step with playback. Ads form fallback chains
 * that start only after the consent check: AdMob interstitials fall back to Facebook, and AdMob
 * rewarded video falls back to Unity Ads, with rewards paid as gems in AppPrefs. A billing
 * processor sells ad removal, which sets the ad-free flag that the interstitial loaders and the
 * gift icon read. onCreate wires the views before it loads the play mode, and many view and ad
 * fields are static, so they are shared beyond this instance.
 */
package com.cylaza.volumeup.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.tutorial.TutorialActivity;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.adapter.FadeScalePageTransformer;
import com.cylaza.volumeup.adapter.SongAdapter;
import com.cylaza.volumeup.adapter.FragmentTabPagerAdapter;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.controller.RepeatMode;
import com.cylaza.volumeup.controller.UpdateChecker;
import com.cylaza.volumeup.fragment.BoosterFragment;
import com.cylaza.volumeup.fragment.DiscoveryFragment;
import com.cylaza.volumeup.fragment.VisualizerFragment;
import com.cylaza.volumeup.fragment.equalizer.EqualizerFragment;
import com.cylaza.volumeup.fragment.equalizer.EqualizerFragment2;
import com.cylaza.volumeup.fragment.sound.SoundModeFragment;
import com.cylaza.volumeup.model.Song;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;
import com.cylaza.volumeup.util.VolumeController;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

/**
 * Acts as the single click listener for the player, arrow, gift and VIP views, as the handler for
 * billing callbacks and as the listener for drawer menu items, so onClick, the billing callbacks
 * and onNavigationItemSelected all run on this instance.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler, NavigationView.OnNavigationItemSelectedListener {
    //region Fields
    //region UI
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabPagerAdapter pagerAdapter;
    /**
     * Index of the selected pager page, 0 to 5. It is reset to 2, the booster page, in every
     * initViews, updated by the tab listener, and used by scrollTab as the starting point for
     * arrow moves.
     */
    public static int currentTab = 2; //default 2
    /**
     * True from onCreate until onDestroy. Being static, it reflects whichever instance was created
     * or destroyed last.
     */
    public static boolean activityAlive = false;
    /**
     * When false, a back press with the drawer closed does nothing at all. In this class it is
     * only read.
     */
    public static boolean exitEnabled = true;
    public static int tabIndexOverride = 0;
    Animation giftAnimation;
    Toolbar toolbar;
    NavigationView navigationView;
    TextView congratulationText, gemsTitleText, gemsText;
    AlertDialog gemsDialog;
    Button gemsOkButton;
    /**
     * Static references that every initViews call overwrites with the newest instance's views, so
     * they point at the live screen only after its onCreate has run.
     */
    public static ImageView arrowLeftImage, arrowRightImage, playlistImage, playModeImage;
    ImageView menuBoosterButton, navVipImage, giftImage, navGiftImage;
    public static TextView boosterText, endTimeText, startTimeText, songNameText;
    public static ImageView playButtonImage, nextButtonImage, previousButtonImage;
    public static AppCompatSeekBar progressSeekBar;
    //endregion

    public static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Stays null until consent resolves to personalized or non-personalized ads and
     * initInterstitialAd runs. For that reason every use checks for null first.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Music stream volume as a whole percentage of its maximum, using integer division. For
     * example, volume 7 of max 15 gives 700 / 15 = 46. It is refreshed on each system volume
     * change and is the centre value for both meters.
     */
    int volumePercent = 0; //Base to calculate
    ProgressBar leftProgressBar, rightProgressBar;
    /**
     * Loop flag for musicRunnable. Playback start sets it true, and pause, stop and onDestroy set
     * it false, after which the thread exits at its next wake.
     */
    boolean musicRunning = false;
    /**
     * Message 1 is one meter tick. Message 2 zeroes and disables both meters.
     */
    Handler uiHandler;

    /**
     * Fetched again on every loadRewardedVideo call. The gift clicks and the back press show it
     * only when isLoaded() is true.
     */
    RewardedVideoAd rewardedVideoAd;
    ProgressDialog loadingDialog;

    /**
     * 0 normal, 1 shuffle, 2 repeat list, 3 repeat one, as drawn by setModeIcon. The mode button
     * cycles 0 → 1 → 3 → 0, so a stored 2 keeps its icon and a click leaves it unchanged.
     */
    private int playMode = 0; // default mode normal
    /**
     * Set only by onBillingInitialized. purchaseRemoveAds checks it before it touches
     * billingHelper.
     */
    private boolean billingReady = false;

    /**
     * Last Song received from the play-song broadcast. It is null when that broadcast carries no
     * song.
     */
    Song currentSong; //update when play song

    VolumeController volumeHelper;
    //endregion

    //region  Broad Cast
    BroadcastReceiver exitReceiver, removeAdsReceiver, playSongReceiver, playStateReceiver, volumeReceiver, stopSongReceiver;
    /**
     * Used only by onKeyDown to step the music stream volume.
     */
    AudioManager audioManager;

    //EXIT
    LinearLayout exitDialogLayout;
    /**
     * Panel text buttons: yes hides the panel and finishes the activity, cancel only hides it.
     */
    TextView exitYesText, exitCancelText;

    /**
     * Stops a Facebook load error from scheduling more AdMob retries once one retry has run.
     * initInterstitialAd clears it.
     */
    public static boolean fbInterstitialErrored = false;
    //endregion

    Thread musicThread;
    /**
     * Meter ticker. It sleeps a random 50–99 ms (nextInt(50) gives 0..49, plus 50) and then asks
     * uiHandler for a tick, so the meters flicker at an uneven rate. An interrupt ends the loop
     * through the catch.
     */
    Runnable musicRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (musicRunning) {
                    Thread.sleep(new Random().nextInt(50) + 50);
                    // onCreate can start this thread before uiHandler is assigned. Without this
                    // check the first ticks would throw a NullPointerException on the worker
                    // thread.
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Null if creating it throws in onCreate. Purchase requests then stop at the billingReady
     * check.
     */
    private BillingProcessor billingHelper;
    ConsentForm consentForm;

    //region OVERRIDE
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUtils.setStatusBarColor(this, R.color.status_bar);


        // Set before any setup that might throw, so it is true for the whole life of this
        // instance.
        activityAlive = true;
        try {
            // The update check runs only when the user preference allows it. The try keeps a
            // failing check from aborting onCreate.
            if (AppPrefs.isAutoUpdateCheckEnabled(this)) {
                new UpdateChecker(this, false).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Passing this as the handler routes purchase results, errors and initialization to
            // the IBillingHandler methods below. initialize() completes asynchronously, and
            // billingReady becomes true only in onBillingInitialized.
            billingHelper = BillingProcessor.newBillingProcessor(
                    this,
                    getString(R.string.BASE64),
                    MainActivity.this);
            billingHelper.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Consent is requested before the views exist, but its answer arrives in a callback, and
        // only that callback starts the interstitial and drawer native ads.
        requestConsent();
        initViews();

        initExitDialog();


        // Must run after initViews, because setModeIcon writes to playModeImage, which initViews
        // assigns.
        loadPlayMode();

        //region Get current music play state and then setup thread and update UI
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // When the activity opens while the shared player is already playing, the meter thread
        // starts here, before uiHandler exists. The runnable's null check covers that gap.
        if (PlayServic.mediaPlayer != null) {
            try {
                if (PlayServic.mediaPlayer.isPlaying()) {
                    try {
                        musicRunning = true;
                        // A new thread is started only when none exists or the old one has ended,
                        // so a second loop does not run alongside a live one.
                        if (musicThread == null) {
                            musicThread = new Thread(musicRunnable);
                            musicThread.start();
                        } else {
                            if (!musicThread.isAlive()) {
                                musicThread = new Thread(musicRunnable);
                                musicThread.start();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //endregion


        volumeHelper = new VolumeController(this);

        try {
            // Seeds the percentage once at startup. A maximum of 0 would throw
            // ArithmeticException, which is caught here and leaves the value at 0.
            volumePercent = (volumeHelper.getMusicVolume() * 100) / volumeHelper.getMusicMaxVolume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //region Register Volume Up/Down receiver
        volumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    volumePercent = (volumeHelper.getMusicVolume() * 100) / volumeHelper.getMusicMaxVolume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // This system broadcast comes from outside the app, so it is registered with plain
        // registerReceiver and no not-exported flag.
        IntentFilter volumeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, volumeFilter);
        //endregion


        //region Register remove ads receiver
        removeAdsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    purchaseRemoveAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter removeAdsFilter = new IntentFilter("remove_ads");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, removeAdsReceiver, removeAdsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //endregion

        //region   UI HANDLER UPDATE PROGRESS
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    rightProgressBar.setEnabled(false);
                    leftProgressBar.setEnabled(false);
                    //Cal value
                    int leftValue = volumePercent;
                    int rightValue = volumePercent;

                    int leftOffset = new Random().nextInt(20);
                    int rightOffset = new Random().nextInt(20);

                    int select = new Random().nextInt(2);

                    // Example: volumePercent 46, offset 12 and select 1 give 46 − 12 = 34. Results
                    // below 0 or above the bar's maximum are clamped by ProgressBar.setProgress.
                    if (select == 0) {
                        leftValue += leftOffset;
                    } else {
                        leftValue -= leftOffset;
                    }

                    select = new Random().nextInt(2);

                    if (select == 0) {
                        rightValue += rightOffset;
                    } else {
                        rightValue -= rightOffset;
                    }

                    try {
                        // The jittered values show only while the shared player is playing and the
                        // music volume is not 0. Otherwise each tick holds both meters at 0.
                        if (PlayServic.mediaPlayer != null && PlayServic.mediaPlayer.isPlaying() && volumeHelper.getMusicVolume() != 0) {
                            leftProgressBar.setProgress(leftValue);
                            rightProgressBar.setProgress(rightValue);
                        } else {
                            leftProgressBar.setProgress(0);
                            rightProgressBar.setProgress(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 2) {
                    leftProgressBar.setProgress(0);
                    rightProgressBar.setProgress(0);
                    rightProgressBar.setEnabled(false);
                    leftProgressBar.setEnabled(false);
                }
            }
        };
        //endregion

        if (AppPrefs.isFirstRun(this)) {
            startActivity(new Intent(MainActivity.this, TutorialActivity.class));
        }
    }

    /**
     * Sets up the exit panel that onBackPressed shows. It starts hidden, and a tap on its backdrop
     * or on cancel hides it again. Every step is inside one try, so a missing view skips the rest
     * of the setup.
     */
    private void initExitDialog() {
        try {
            exitDialogLayout = findViewById(R.id.lnDialogExitApp);
            exitYesText = findViewById(R.id.tvYesExitApp);
            exitCancelText = findViewById(R.id.tvCancelExitApp);

            exitDialogLayout.setVisibility(View.GONE);
            exitDialogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            });
            exitCancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            });
            exitYesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogLayout.setVisibility(View.GONE);
                    finish();
                }
            });

            // The panel's native ad is requested once here, at setup, before the panel is ever
            // shown.
            LinearLayout linearLayout = findViewById(R.id.lnNative1);
            AdLoaders.loadRandomNativeAd(linearLayout, MainActivity.this, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True until a Unity ad starts, or until onBackPressed shows one. It limits the back-press
     * Unity path to a single showing.
     */
    boolean unityAdPending = true;

    /**
     * Requests an AdMob rewarded video and, with isShow, shows it as soon as it loads while a
     * non-cancelable loading dialog waits. If AdMob fails, Unity Ads is initialized as the
     * fallback. That call only prepares Unity; nothing in this path shows a Unity ad, so the
     * dialog ends through a Unity error or the 15-second timer. Without network, only a toast
     * appears.
     */
    private void loadRewardedVideo(final boolean isShow) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                //Admob (Preferred) !!!!

                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        if (isShow) {
                            // The load callback can arrive after the ad object was destroyed by
                            // the timeout, so it is checked again before show().
                            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                            }

                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        //ADMOb fail
                        try {
                            Log.d("myLog", "gg load fail");
                            //Fall back to Unity Ads
                            UnityAds.initialize(MainActivity.this, getString(R.string.GAME_ID), new IUnityAdsListener() {
                                @Override
                                public void onUnityAdsReady(String s) {
                                    try {
                                        Log.d("myLog", "unity ready");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onUnityAdsStart(String s) {
                                    try {
                                        // Once any Unity ad starts, onBackPressed will not choose
                                        // Unity again.
                                        unityAdPending = false;
                                        Log.d("myLog", "unity start");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                                    try {
                                        Log.d("myLog", "unity finish");
                                        try {
                                            // finishState is not inspected, so every finish,
                                            // completed or not, grants 1–3 gems through
                                            // showGemsDialog(true).
                                            showGemsDialog(true);
                                            Toast.makeText(MainActivity.this, getString(R.string.thanks_watch_video), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                    try {
                                        Log.d("myLog", "unity err");
                                        // Only a visible request has a dialog to close and a user
                                        // waiting for the failure toast.
                                        if (isShow) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            Toast.makeText(MainActivity.this, getString(R.string.load_video_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        try {
                            // AdMob's reward callback pays the same random 1–3 gems as a finished
                            // Unity video.
                            showGemsDialog(true);
                            Toast.makeText(MainActivity.this, getString(R.string.thanks_watch_video), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
                AdRequest adRequest = null;
                //GDPR
                if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) || !ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, AdLoaders.createNpaExtras())
                            .build();
                }
                //GDPR
                rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), adRequest);
                // The dialog is shown after loadAd, and its reference is kept in loadingDialog so
                // the load, error and timeout paths can all dismiss it.
                if (isShow) {
                    try {
                        loadingDialog = new ProgressDialog(MainActivity.this);
                        loadingDialog.setIcon(R.drawable.ic_gift);
                        loadingDialog.setTitle(R.string.gift_for_you);
                        loadingDialog.setMessage(getString(R.string.wait_video));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After 15 s, a dialog that is still showing means nothing displayed in time,
                    // so it closes with a failure toast. The ad is destroyed only if it never
                    // loaded, so a late but loaded ad stays for the next gift click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(MainActivity.this, R.string.load_video_fail, Toast.LENGTH_SHORT).show();
                                }
                                if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
                                    rewardedVideoAd.destroy(MainActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 15000);
                }
            } else {
                Toast.makeText(this, R.string.check_connect_internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a launcher shortcut to the booster screen, at most once per install as tracked by
     * AppPrefs. It is called from onDestroy. The flag is set even when the attempt threw, so there
     * is no retry.
     */
    @SuppressLint("WrongConstant")
    private void createShortcut() {
        if (!AppPrefs.isShortcutCreated(this)) {
            //Create
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                try {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    Intent intent = new Intent(this, ShortCutBoosterActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, "shortcut1").setIntent(intent).setShortLabel(getString(R.string.boost_sound)).setLongLabel(getString(R.string.boost_sound_long)).setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut)).build();
                    // Publishes the shortcut as the app's only dynamic shortcut, under the id
                    // shortcut1.
                    shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutInfo));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (shortcutManager.isRequestPinShortcutSupported()) {
                            // A ShortcutInfo holding only the id shortcut1 refers to the dynamic
                            // shortcut just published, so the pin request reuses its intent,
                            // labels and icon.
                            ShortcutInfo pinShortCutInfo = new ShortcutInfo.Builder(this, "shortcut1").build();
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, shortcutManager.createShortcutResultIntent(pinShortCutInfo), 0);
                            shortcutManager.requestPinShortcut(pinShortCutInfo, pendingIntent.getIntentSender());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName(this, ShortCutBoosterActivity.class.getName());
                    Intent addIntentScreen = new Intent();
                    addIntentScreen.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    addIntentScreen.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.boost_sound));
                    addIntentScreen.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_shortcut));
                    addIntentScreen.putExtra("duplicate", false);
                    addIntentScreen.setFlags(652145);
                    addIntentScreen.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(addIntentScreen);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppPrefs.setShortcutCreated(this, true);
        }
    }

    /**
     * Consumes both volume keys and always moves the music stream by one step. The
     * remove-sound-and-vibrate flag suppresses the key feedback. The resulting system volume
     * broadcast then updates volumePercent. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called from every onResume. The receiver is created and registered only once, guarded by the
     * null check. The icon is then set from the player's current state, because no state broadcast
     * may arrive while the screen opens.
     */
    private void syncPlayButton() {
        try {
            if (playStateReceiver == null) {
                playStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A true extra means playback started and false means paused. A missing
                        // extra counts as paused.
                        boolean state = intent.getBooleanExtra("id_state_button", false);

                        if (state) {
                            playButtonImage.setImageResource(R.drawable.ic_pause);
                            //START VOLUME TRACKER
                            try {
                                // Same start-once logic as onCreate. Only a missing or ended
                                // thread is replaced, so resuming playback does not add a second
                                // ticker.
                                musicRunning = true;
                                if (musicThread == null) {
                                    musicThread = new Thread(musicRunnable);
                                    musicThread.start();
                                } else {
                                    if (!musicThread.isAlive()) {
                                        musicThread = new Thread(musicRunnable);
                                        musicThread.start();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            playButtonImage.setImageResource(R.drawable.ic_play);
                            //STOP VOLUME TRACKER
                            musicRunning = false;
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessage(2);
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter("smartdog.change_state_button_play");
                ContextCompat.registerReceiver(this, playStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (PlayServic.mediaPlayer != null) {
                if (PlayServic.mediaPlayer.isPlaying()) {
                    playButtonImage.setImageResource(R.drawable.ic_pause);
                } else {
                    playButtonImage.setImageResource(R.drawable.ic_play);
                }
            } else {
                playButtonImage.setImageResource(R.drawable.ic_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered once from onResume. On a stop broadcast it clears the seek bar and both time
     * labels, ends the meter ticker, and points the three player buttons back at onClick. There,
     * while the service is not running, they open the song list.
     */
    private void registerStopSongReceiver() {
        try {
            if (stopSongReceiver == null) {
                stopSongReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        progressSeekBar.setProgress(0);
                        startTimeText.setText("00:00");
                        endTimeText.setText("00:00");
                        //STOP VOLUME TRACKER
                        musicRunning = false;
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2);
                        }
                        // The stopped service no longer answers the player buttons.
                        playButtonImage.setOnClickListener(MainActivity.this);
                        nextButtonImage.setOnClickListener(MainActivity.this);
                        previousButtonImage.setOnClickListener(MainActivity.this);
                    }
                };
                IntentFilter filter = new IntentFilter("smartdog.stop_song");
                ContextCompat.registerReceiver(this, stopSongReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored mode into playMode and redraws its icon. onClick calls it right after
     * saving, so the icon always follows the stored value.
     */
    private void loadPlayMode() {
        playMode = AppPrefs.getPlayMode(this);
        setModeIcon(playMode);
    }

    /**
     * Runs on every onResume. With network and ads still enabled, the gift icon pulses for 8 s and
     * then hides. Without network, or when ad-free, it is hidden at once. onTick is empty; only
     * the 8000 ms total matters.
     */
    private void showGiftAnimation() {
        try {
            if (AppUtils.isNetworkAvailable(this) && !AppPrefs.isAdFree(this)) {
                giftAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_gift);
                giftImage.startAnimation(giftAnimation);
                giftImage.setVisibility(View.VISIBLE);
                try {
                    new CountDownTimer(8000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            giftImage.setVisibility(View.GONE);
                            giftImage.clearAnimation();
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                giftImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 0 and 2 share the repeat-all icon. Any value outside 0..3 leaves the current icon
     * unchanged.
     */
    private void setModeIcon(int mode) {
        if (mode == 0) {
            //Normal
            playModeImage.setImageResource(R.drawable.ic_repeat_all);
        } else if (mode == 1) {
            //Shuffle
            playModeImage.setImageResource(R.drawable.ic_shuffle);
        } else if (mode == 2) {
            //repeat list
            playModeImage.setImageResource(R.drawable.ic_repeat_all);
        } else if (mode == 3) {
            //repeat 1
            playModeImage.setImageResource(R.drawable.ic_repeat_one);
        }
    }

    /**
     * Builds the whole screen: drawer, header, player bar, pager and tabs. It registers the exit
     * and play-song receivers and grants one gem when the app version changed. onCreate relies on
     * it before loadPlayMode and the exit-panel setup.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The toggle's own hamburger indicator is turned off, and the custom menu icon set below
        // opens the drawer through the click listener instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_main);
        drawerToggle.syncState();

        //Structure Navigation view // Vip, name , gem, gift
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        //region NAVIGATION VIEW
        //Vip Image
        navVipImage = navigationView.getHeaderView(0).findViewById(R.id.imgVipMain);
        //gem
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv1)).setTypeface(AppUtils.getTypeface(this, 2));
        gemsText = navigationView.getHeaderView(0).findViewById(R.id.tvGemsMain);
        gemsText.setTypeface(AppUtils.getTypeface(this, 2));
        navVipImage.setOnClickListener(this);

        //endregion

        arrowLeftImage = findViewById(R.id.imgArrowLeftMain);
        arrowRightImage = findViewById(R.id.imgArrowRightMain);
        playlistImage = findViewById(R.id.imgListMusicMain);
        playModeImage = findViewById(R.id.imgModeMusicMain);
        giftImage = findViewById(R.id.imgGiftMain);
        navGiftImage = navigationView.getHeaderView(0).findViewById(R.id.imgGiftNav);

        boosterText = findViewById(R.id.tvBoosterMain);
        endTimeText = findViewById(R.id.tvEndTimeMain);
        startTimeText = findViewById(R.id.tvStartTimeMain);
        songNameText = findViewById(R.id.tvNameSongMain);
        progressSeekBar = findViewById(R.id.sbProgressMain);
        menuBoosterButton = findViewById(R.id.btMenuBoosterMain);

        playButtonImage = findViewById(R.id.btPlayMain);
        nextButtonImage = findViewById(R.id.btNextMusicMain);
        previousButtonImage = findViewById(R.id.btPreMusicMain);

        leftProgressBar = findViewById(R.id.sbLeftMain);
        rightProgressBar = findViewById(R.id.sbRightMain);


        leftProgressBar.setEnabled(true);
        rightProgressBar.setEnabled(true);

        leftProgressBar.setSaveEnabled(true);
        rightProgressBar.setSaveEnabled(true);

        arrowRightImage.setOnClickListener(this);
        arrowLeftImage.setOnClickListener(this);
        playlistImage.setOnClickListener(this);
        playModeImage.setOnClickListener(this);
        giftImage.setOnClickListener(this);
        navGiftImage.setOnClickListener(this);
        menuBoosterButton.setOnClickListener(this);
        playButtonImage.setOnClickListener(this);
        nextButtonImage.setOnClickListener(this);
        previousButtonImage.setOnClickListener(this);
        songNameText.setOnClickListener(this);


        //Tab
        boosterText.setTypeface(AppUtils.getTypeface(MainActivity.this, 1));
        songNameText.setTypeface(AppUtils.getTypeface(MainActivity.this, 1));
        startTimeText.setTypeface(AppUtils.getTypeface(MainActivity.this, 1));
        endTimeText.setTypeface(AppUtils.getTypeface(MainActivity.this, 1));

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // The order of addFragment calls fixes the page indices: 0 visualizer, 1 sound mode, 2
        // booster, 3 discovery, 4 and 5 the two equalizers. updateTabTitle's titles and
        // scrollTab's 0..5 bounds depend on this order.
        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new VisualizerFragment(), getString(R.string.main_1));
        pagerAdapter.addFragment(new SoundModeFragment(), getString(R.string.main_2));
        pagerAdapter.addFragment(new BoosterFragment(), getString(R.string.main_3));
        pagerAdapter.addFragment(new DiscoveryFragment(), getString(R.string.main_6));
        pagerAdapter.addFragment(new EqualizerFragment2(), getString(R.string.main_4));
        pagerAdapter.addFragment(new EqualizerFragment(), getString(R.string.main_5));

        viewPager.setPageTransformer(true, new FadeScalePageTransformer());

        viewPager.setAdapter(pagerAdapter);
        // With six pages, a limit of 6 keeps every page alive, so switching pages never recreates
        // a fragment.
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setupWithViewPager(viewPager);

        //Check view pager update fragment
        currentTab = 2;
        updateTabTitle(currentTab);
        viewPager.setCurrentItem(currentTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                updateTabTitle(currentTab);
                //UPDATE Fragment and remove checker Boolean
                try {
                    // Announces the new page index by broadcast so listening pages can refresh
                    // themselves.
                    Intent intent = new Intent("update_fragment");
                    intent.putExtra("id", currentTab);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        //Sync UI from notification
        if (PlayServic.mediaPlayer != null) {
            sendBroadcast(new Intent("smartdog.open_main_activity"));
        }

        // A broadcast with the exitFromRateApp action closes this activity.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter("exitFromRateApp");
        ContextCompat.registerReceiver(this, exitReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //REGISTER PLAY SONG RECEIVER
        //region Register play song receiver
        playSongReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The song arrives as a Serializable extra. When it is absent, the title falls
                // back to the click-to-play placeholder, and onClick compares against that exact
                // text to decide whether to open the song list.
                currentSong = (Song) intent.getSerializableExtra("id_song");

                if (currentSong != null) {
                    songNameText.setText(currentSong.getTitle());
                } else {
                    songNameText.setText(MainActivity.this.getString(R.string.main_click_play));
                }
            }
        };
        IntentFilter playSongFilter = new IntentFilter("smartdog.play_song");
        ContextCompat.registerReceiver(this, playSongReceiver, playSongFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //endregion


        if (!AppPrefs.getSavedVersion(this).equals(AppUtils.getAppVersion(this))) {
            showGemsDialog(false);
        }
        AppPrefs.saveVersion(MainActivity.this, AppUtils.getAppVersion(this));
    }

    /**
     * Refreshes what may have changed while away: VIP badge, gem count, receiver registration and
     * the play icon. It then replays the gift animation and handles a pending play request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AppPrefs.isVip(MainActivity.this)) {
                navVipImage.setImageResource(R.drawable.ic_medal);
            } else {
                navVipImage.setImageResource(R.drawable.ic_medal_2);
            }
            // Gems can be earned or spent on other screens, so the header count is re-read on
            // every resume.
            gemsText.setText(AppPrefs.getGems(this) + "");
            registerStopSongReceiver();
            syncPlayButton();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //check vip on Active
        //GIFT ANIMATION
        try {
            showGiftAnimation();
            // A play request set in SongAdapter is consumed once here, and the pager jumps to page
            // 0.
            if (SongAdapter.playRequested) {
                SongAdapter.playRequested = false;
                viewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * toLeft = true moves toward index 0, the left arrow. Moves past 0 or 5 are ignored.
     */
    private void scrollTab(boolean toLeft) {
        if (toLeft) {
            if (currentTab > 0) {
                viewPager.setCurrentItem(currentTab - 1);
            }
        } else {
            if (currentTab < 5) {
                viewPager.setCurrentItem(currentTab + 1);
            }
        }
    }

    /**
     * Shows the page's title, dims the left arrow to 0.3 on page 0 and the right arrow on page 5
     * as end-of-range hints, and restores both otherwise. Indices outside 0..5 change nothing. The
     * parameter hides the static field of the same name.
     */
    private void updateTabTitle(int currentTab) {
        switch (currentTab) {
            case 0:
                boosterText.setText(getString(R.string.main_1));
                arrowLeftImage.setAlpha(0.3f);
                arrowRightImage.setAlpha(1f);
                break;
            case 1:
                boosterText.setText(getString(R.string.main_2));
                arrowLeftImage.setAlpha(1f);
                arrowRightImage.setAlpha(1f);
                break;
            case 2:
                boosterText.setText(getString(R.string.main_3));
                arrowLeftImage.setAlpha(1f);
                arrowRightImage.setAlpha(1f);
                break;
            case 3:
                boosterText.setText(getString(R.string.main_6));
                arrowLeftImage.setAlpha(1f);
                arrowRightImage.setAlpha(1f);
                break;
            case 4:
                boosterText.setText(getString(R.string.main_4));
                arrowLeftImage.setAlpha(1f);
                arrowRightImage.setAlpha(1f);
                break;
            case 5:
                boosterText.setText(getString(R.string.main_5));
                arrowLeftImage.setAlpha(1f);
                arrowRightImage.setAlpha(0.3f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // An open drawer takes priority, and back only closes it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            //Check TOP Rate

            if (exitEnabled) {
                // While the rate count is 0 to 3, each back press has a one-in-two chance
                // (nextInt(2) is 0 or 1) of opening the rate screen in exit mode plus an
                // interstitial, and then returns without touching the exit panel.
                if (AppPrefs.getRateCount(this) == 0 || AppPrefs.getRateCount(this) == 1 || AppPrefs.getRateCount(this) == 2 || AppPrefs.getRateCount(this) == 3) {

                    if (new Random().nextInt(2) == 1) {
                        Intent intent = new Intent(this, RateAppActivity.class);
                        intent.putExtra("isExit", true); //if true => Rate
                        startActivity(intent);
                        try {
                            showInterstitialAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Back toggles the exit panel. When the panel is about to appear, one ad is tried
                // in order: a loaded rewarded video, then Unity Ads at most once while
                // unityAdPending is true, then an interstitial. The panel itself appears 300 ms
                // later. When exitEnabled is false and the drawer is closed, back is consumed
                // and the activity stays open.
                if (exitDialogLayout.getVisibility() == View.GONE) {
                    try {
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        } else if (UnityAds.isInitialized() && UnityAds.isReady() && unityAdPending) {
                            unityAdPending = false;
                            UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                        } else {
                            showInterstitialAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The panel appears after 300 ms whether or not an ad was shown, so it is
                    // waiting underneath when the ad closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitDialogLayout.setVisibility(View.VISIBLE);
                        }
                    }, 300);


                } else {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Asks the consent SDK for the stored status, asynchronously. PERSONALIZED and
     * NON_PERSONALIZED go straight to ad setup. UNKNOWN shows the form for users in the EEA or of
     * unknown location, and uses personalized ads elsewhere. If the update fails, nothing runs, so
     * interstitialAd stays null for this session and showInterstitialAd shows nothing.
     */
    private void requestConsent() {
        //region GDPR
        ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
        String[] publisherIds = {getString(R.string.ID_PUBLISHER)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        setPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        setNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            setPersonalizedAds();
                        }
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });

        //endregion
    }

    /**
     * Builds the consent form with personalized, non-personalized and ad-free choices and shows it
     * as soon as it has loaded. An invalid policy link leaves privacyUrl null.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.LINK_POLICY));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (consentForm != null) {
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing ad-free starts the remove-ads purchase and stores no consent
                        // status. Any other choice is stored through the set methods, and an
                        // UNKNOWN result is treated as non-personalized.
                        if (userPrefersAdFree) {
                            // Buy or Subscribe
                            try {
                                purchaseRemoveAds();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    // Requests personalized ads.
                                    setPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    // Requests non-personalized ads.
                                    setNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    setNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }

    /**
     * Stores PERSONALIZED before loading anything. loadAdmobInterstitial reads the stored status
     * to decide whether its request carries the non-personalized extras. It then loads the
     * interstitial and a native ad into the drawer header.
     */
    private void setPersonalizedAds() {
        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        //Set waring init ads after consent
        initInterstitialAd();
        try {
            View headerNavigation = navigationView.getHeaderView(0);
            try {
                LinearLayout nativeAdLayout = headerNavigation.findViewById(R.id.lnNative);
                AdLoaders.loadRandomNativeAd(nativeAdLayout, MainActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setPersonalizedAds except for the stored status, which makes later AdMob requests
     * carry the non-personalized extras unless the user is outside the EEA.
     */
    private void setNonPersonalizedAds() {
        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        initInterstitialAd();
        try {
            View headerNavigation = navigationView.getHeaderView(0);
            LinearLayout nativeAdLayout = headerNavigation.findViewById(R.id.lnNative);
            AdLoaders.loadRandomNativeAd(nativeAdLayout, MainActivity.this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the static AdMob interstitial and clears fbInterstitialErrored. After a
     * close, the next one is loaded. A load failure brings in the Facebook interstitial as the
     * backup.
     */
    private void initInterstitialAd() {
        try {
            fbInterstitialErrored = false;
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAdmobInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        initFacebookInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

            loadAdmobInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and loads the Facebook backup. A dismissal reloads it. On the first error, an AdMob
     * reload runs after 5 s and then sets fbInterstitialErrored, so errors after that retry
     * schedule nothing more.
     */
    private void initFacebookInterstitial() {
        try {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.INTER_FB));
            facebookInterstitial.setAdListener(new InterstitialAdExtendedListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFacebookInterstitial();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (!fbInterstitialErrored) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAdmobInterstitial();
                                fbInterstitialErrored = true;
                            }
                        }, 5000);
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialActivityDestroyed() {

                }
            });

            loadFacebookInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFacebookInterstitial() {
        try {
            // Ad-free users skip the request. The object still exists, but isAdLoaded stays false,
            // so showInterstitialAd never picks it.
            if (!AppPrefs.isAdFree(this))
                facebookInterstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same consent rule as the rewarded video request: plain for personalized consent or
     * users outside the EEA, non-personalized extras otherwise. Nothing is requested once the user
     * is ad-free.
     */
    private void loadAdmobInterstitial() {
        try {
            if (!AppPrefs.isAdFree(this)) {
                AdRequest adRequest = null;
                if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) || !ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    //Personalized
                    adRequest = new AdRequest.Builder().build();
                } else {
                    //Get Consent
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, AdLoaders.createNpaExtras())
                            .build();
                } //GDPR
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is callable without an instance. AdMob is preferred, Facebook is used when
     * only it has loaded, and nothing happens when neither is ready.
     */
    public static void showInterstitialAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each menu item opens its screen, link or action, and several show an interstitial first. The
     * drawer closes afterwards, whichever item was chosen, and returning true marks the event as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_rate_us) {
            Intent i = new Intent(this, RateAppActivity.class);
            i.putExtra("close_app", 2);
            startActivity(i);
            // exit animation
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (id == R.id.nav_setting) {
            try {
                showInterstitialAd();
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_feedback) {
            AppUtils.sendFeedback(this);
        } else if (id == R.id.nav_tutorial) {
            showInterstitialAd();
            startActivity(new Intent(MainActivity.this, TutorialActivity.class));
        } else if (id == R.id.nav_update) {
            try {
                new UpdateChecker(MainActivity.this, true).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.LINK_POLICY)));
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (id == R.id.nav_share) {
            AppUtils.shareApp(this);
        } else if (id == R.id.nav_moregame) {
            AppUtils.openDeveloperPage(this, getString(R.string.PLAY_STORE_DEV_NAME));
        } else if (id == R.id.nav_RemoveAds) {
            try {
                purchaseRemoveAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_vip) {
            try {
                Intent intent = new Intent(MainActivity.this, VipActivity.class);
                intent.putExtra("id", true);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * billingReady is set only by the onBillingInitialized callback. Until then, and for good if setting up
     * billingHelper failed in onCreate, a purchase request only shows a toast.
     */
    private void purchaseRemoveAds() {
        if (billingReady) {
            // The outcome arrives later: onProductPurchased on success, onBillingError otherwise.
            // The purchase screen's result is routed to the library through onActivityResult.
            billingHelper.purchase(MainActivity.this, getString(R.string.ID_REMOVE_ADS));
        } else {
            Toast.makeText(MainActivity.this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the library's purchase record for the remove-ads product into the ad-free flag. It
     * can also clear the flag when no purchase is recorded.
     */
    private void checkRemoveAdsPurchase() {
        try {
            if (billingHelper.isPurchased(getString(R.string.ID_REMOVE_ADS))) {
                AppPrefs.setAdFree(MainActivity.this, true);
            } else {
                AppPrefs.setAdFree(MainActivity.this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any completed purchase rechecks the remove-ads product, so the ad-free flag follows what
        // the library records.
        Toast.makeText(MainActivity.this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        checkRemoveAdsPurchase();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error, including a user cancel, shows the same cancel toast.
        Toast.makeText(MainActivity.this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the result first. Only results it does not claim reach the
        // default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Previous, next, play and the song title share one rule: they open the song list only
        // while the placeholder title shows or the service is not running. Otherwise this method
        // does nothing for them.
        switch (view.getId()) {
            case R.id.imgVipMain:
                try {
                    Intent intent = new Intent(MainActivity.this, VipActivity.class);
                    intent.putExtra("id", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgArrowLeftMain:
                scrollTab(true);
                break;
            case R.id.imgArrowRightMain:
                scrollTab(false);
                break;
            case R.id.btPreMusicMain:
                //Start Select Music Activity
                if (songNameText.getText().toString().equals(getString(R.string.main_click_play)) || !PlayServic.serviceRunning) {
                    //Open Music List
                    startActivity(new Intent(MainActivity.this, SelectMusicActivity.class));
                }
                break;
            case R.id.btNextMusicMain:
                if (songNameText.getText().toString().equals(getString(R.string.main_click_play)) || !PlayServic.serviceRunning) {
                    //Open Music List
                    startActivity(new Intent(MainActivity.this, SelectMusicActivity.class));
                }
                break;
            case R.id.btMenuBoosterMain:
                try {
                    showInterstitialAd();
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgGiftNav:
                //region ADS
                try {
                    // Order of preference: a loaded AdMob video, then a ready Unity ad, then a
                    // fresh load with a loading dialog. Unlike the back press, this path ignores
                    // unityAdPending.
                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                    } else if (UnityAds.isInitialized() && UnityAds.isReady()) {
                        UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                    } else {
                        loadRewardedVideo(true);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imgGiftMain:
                try {
                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                    } else if (UnityAds.isInitialized() && UnityAds.isReady()) {
                        UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                    } else {
                        loadRewardedVideo(true);
                    }
                    // Once tapped, the main gift icon stops pulsing and hides, whichever ad path
                    // ran.
                    giftImage.clearAnimation();
                    giftImage.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgListMusicMain:
                startActivity(new Intent(MainActivity.this, SelectMusicActivity.class));
                break;
            case R.id.imgModeMusicMain:
                try {
                    // Advances the mode and tells the playback service in one step, then saves it
                    // and redraws the icon through loadPlayMode.
                    if (playMode == 0) {
                        //Shuffle
                        playMode = 1;
                        PlayServic.playMode = RepeatMode.SHUFFLE;
                    } else if (playMode == 1) {
                        //Repeat 1
                        playMode = 3;
                        PlayServic.playMode = RepeatMode.REPEAT_ONE;
                    } else if (playMode == 3) {
                        playMode = 0;
                        PlayServic.playMode = RepeatMode.NORMAL;
                    }
                    AppPrefs.savePlayMode(this, playMode);
                    loadPlayMode();
                } catch (
                Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.tvNameSongMain:
                if (songNameText.getText().toString().equals(getString(R.string.main_click_play)) || !PlayServic.serviceRunning) {
                    //Open Music List
                    startActivity(new Intent(MainActivity.this, SelectMusicActivity.class));
                }
                break;
            case R.id.btPlayMain:
                //region Open music list if it null or over play song
                if (songNameText.getText().toString().equals(getString(R.string.main_click_play)) || !PlayServic.serviceRunning) {
                    //Open Music List
                    startActivity(new Intent(MainActivity.this, SelectMusicActivity.class));
                }
                //endregion

                break;
        }
    }


    /**
     * Adds gems and shows a congratulation dialog. Video rewards add 1 to 3 (nextInt(3) gives
     * 0..2, plus 1) and the version gift adds 1. The new total is saved before the dialog is
     * built, so the gems stay even if showing fails. Example: 5 stored and a roll of 2 saves 7 and
     * shows 2.
     */
    private void showGemsDialog(boolean isVideoGift) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            //RETURN VIEW

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View linearLayout = inflater.inflate(R.layout.layout_gems, null);

            congratulationText = linearLayout.findViewById(R.id.tv2);
            gemsTitleText = linearLayout.findViewById(R.id.tv1);
            TextView bodyText = linearLayout.findViewById(R.id.tv3);
            gemsOkButton = linearLayout.findViewById(R.id.btOk);

            gemsOkButton.setTypeface(AppUtils.getTypeface(this, 2));
            gemsTitleText.setTypeface(AppUtils.getTypeface(this, 2));
            bodyText.setTypeface(AppUtils.getTypeface(this, 1));
            congratulationText.setTypeface(AppUtils.getTypeface(this, 1));

            int rd = 1;
            if (isVideoGift) {
                rd = new Random().nextInt(3) + 1;
            }
            //Save gemes
            AppPrefs.setGems(this, AppPrefs.getGems(this) + rd);

            congratulationText.setText(getString(R.string.congratulation_2, rd));
            // Also refreshes the drawer header count, which otherwise updates only in onResume.
            gemsText.setText(AppPrefs.getGems(this) + "");

            gemsOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // gemsDialog is assigned only after this listener is attached. A click can
                        // only happen once the dialog is shown, by which time the field is set.
                        gemsDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //define view
            dialogBuilder.setView(linearLayout);
            //show alert dialog
            gemsDialog = dialogBuilder.create();
            gemsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            activityAlive = false;
            createShortcut();
            giftImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All unregister calls share one try, so an exception from one skips those after it. The
        // null checks skip receivers that were never created, such as the onResume ones if
        // onResume never ran.
        try {
            if (billingHelper != null) {
                billingHelper.release();
            }
            if (removeAdsReceiver != null) {
                unregisterReceiver(removeAdsReceiver);
            }
            if (playSongReceiver != null) {
                unregisterReceiver(playSongReceiver);
            }
            if (stopSongReceiver != null) {
                unregisterReceiver(stopSongReceiver);
            }

            if (playStateReceiver != null) {
                unregisterReceiver(playStateReceiver);
            }
            if (volumeReceiver != null) {
                unregisterReceiver(volumeReceiver);
            }
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ends the ticker loop at its next wake even if the stop call below throws.
        musicRunning = false; //Reset
        try {
            musicThread.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
