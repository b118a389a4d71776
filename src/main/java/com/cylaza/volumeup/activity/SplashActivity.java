/*
 * Shows a three-second animated splash screen while it copies remote config values into
 * preferences, revokes unconfirmed VIP and ad-free status, checks runtime permissions and starts
 * loading an interstitial ad, then routes to the next screen. Ads come from AdMob first; a
 * Facebook interstitial is created and loaded only when the AdMob load fails, and the static
 * showInterstitial shows whichever one has loaded. The permission and storage flags are computed
 * once in onCreate and read three seconds later by the timer's onFinish, which opens
 * PermissionActivity, MainActivity or VipActivity and finishes the splash. On destroy it cancels
 * the timer and starts the background volume work: a recurring job on Android O and newer, a plain
 * service below that.
 */
package com.cylaza.volumeup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;
import com.cylaza.volumeup.volume.ConfigHelper;
import com.cylaza.volumeup.volume.RemoteConfigHolder;
import com.cylaza.volumeup.volume.VolumeJSer;
import com.cylaza.volumeup.volume.VolumeSer;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so other classes can read it without an instance; onCreate sets it back to true on
     * every launch.
     */
    public static boolean splashActive = true;
    /**
     * Both ad holders are static so showInterstitial can still show an ad after this activity has
     * finished.
     */
    public static InterstitialAd interstitialAd;
    public static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * All three must be granted for permissionsGranted to become true; order does not matter
     * because checkPermissions only counts the misses.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Reset to zero on every check, so it runs from 0 up to the length of requiredPermissions.
     */
    int missingPermissionCount;
    boolean permissionsGranted = false;
    boolean storageReady = false;


    ImageView boostImage, lightingImage;
    Animation rotateAnimation, scaleAnimation;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        AppUtils.logEvent(this, "splash_screen");

        MainActivity.activityAlive = true;
        // If any of these loaders throws, the exception is printed and that loader leaves its
        // preference untouched.
        loadVipConfig();
        loadGgFbConfig();
        loadMoreGameConfig();
        // Must run before loadInterstitialAd, because loadAdmobAd and loadFacebookAd read the
        // ad-free preference that this step may clear.
        resetAdState();
        // Needs setContentView to have run first, since it looks up views from the inflated
        // layout.
        initAnimations();
        loadInterstitialAd();
        // Both flags are fixed here, once; the timer reads these values and does not check
        // permissions again.
        ensurePermissions(false);
        setStorageReady(false);

        splashActive = true;
        // Ticks every second but only onFinish acts, after 3000 ms. Example: all permissions
        // granted, not VIP, no start click recorded, so the user lands on VipActivity.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (permissionsGranted && storageReady) {
                    if (AppPrefs.isVip(SplashActivity.this)) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    } else {
                        // A start click recorded in NotiAdsActivity's static flag skips the VIP
                        // screen for this one launch: MainActivity opens, an interstitial is shown
                        // if one has loaded, and the flag is cleared so later launches go to
                        // VipActivity again.
                        if (NotiAdsActivity.isStartClicked) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            SplashActivity.showInterstitial();
                            NotiAdsActivity.isStartClicked = false;
                        } else
                            startActivity(new Intent(SplashActivity.this, VipActivity.class));
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, PermissionActivity.class));
                }
                // Finishing removes the splash from the back stack, so Back on the next screen
                // does not return here.
                finish();
            }
        }.start();

        TextView tvLoading = findViewById(R.id.tvLoadingAds);
        tvLoading.setTypeface(AppUtils.getTypeface(this, 1));

        // Ad-free users never load ads, so the loading-ads label is hidden for them.
        if (AppPrefs.isAdFree(this)) {
            tvLoading.setVisibility(View.GONE);
        }
        try {
            // Reads this app's own package info; any failure is printed and the version label
            // keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionText = findViewById(R.id.tv3);
            versionText.setText("Version " + packageInfo.versionName);
            versionText.setTypeface(AppUtils.getTypeface(this, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the fonts of the title texts, then starts a rotation on the boost image and a scale
     * animation on the lighting image.
     */
    private void initAnimations() {
        TextView appNameText = findViewById(R.id.tv1);
        TextView sloganText = findViewById(R.id.tv2);
        appNameText.setTypeface(AppUtils.getTypeface(this, 2));
        sloganText.setTypeface(AppUtils.getTypeface(this, 1));

        boostImage = findViewById(R.id.imgBoostSplash);
        lightingImage = findViewById(R.id.imgLightingSplash);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_ring_normal1);
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_to_visible_splash);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
                lightingImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lightingImage.startAnimation(scaleAnimation);
        boostImage.startAnimation(rotateAnimation);
    }

    /**
     * Both flags are cleared together, and only when both are set and the purchase is not
     * confirmed; a user holding just one of the two keeps it.
     */
    private void resetAdState() {
        if (AppPrefs.isVip(SplashActivity.this) && AppPrefs.isAdFree(this)) {
            if (!AppPrefs.isPurchaseConfirmed(this)) {
                AppPrefs.setAdFree(this, false);
                AppPrefs.setVip(this, false);
            }
        }
    }

    private void loadGgFbConfig() {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = RemoteConfigHolder.getInstance().getRemoteConfig();
            long data = mFirebaseRemoteConfig.getLong("config_gg_fb");
            // The long from remote config is cast to int, which keeps only the low 32 bits if the
            // value lies outside the int range.
            AppPrefs.setGgFbConfig(SplashActivity.this, (int) data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVipConfig() {

        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = RemoteConfigHolder.getInstance().getRemoteConfig();
            String data = mFirebaseRemoteConfig.getString("config_vip");
            // Both branches store the same text, so the preference always mirrors the remote
            // string as read.
            if (!data.equals("false"))
                AppPrefs.setVipConfig(this, data);
            else
                AppPrefs.setVipConfig(this, "false");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMoreGameConfig() {

        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = RemoteConfigHolder.getInstance().getRemoteConfig();
            String data = mFirebaseRemoteConfig.getString("config_moregame");
            if (!data.equals("false"))
                AppPrefs.setMoreGameConfig(this, data);
            else
                AppPrefs.setMoreGameConfig(this, "false");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Storage is treated as ready on every API level
    private void setStorageReady(boolean ready) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.storageReady = true;
        } else {
            this.storageReady = true;
        }
    }

    /**
     * With false it runs checkPermissions, which only reads permission state and requests nothing.
     */
    private void ensurePermissions(boolean requestIfMissing) {
        if (!requestIfMissing) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        missingPermissionCount = 0;

        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissionCount = missingPermissionCount + 1;
            }
        }

        // Example: RECORD_AUDIO denied and the other two granted gives a count of 1, so this is
        // false and the timer opens PermissionActivity.
        if (missingPermissionCount == 0) {
            // No permission is missing
            this.permissionsGranted = true;
        } else {
            this.permissionsGranted = false;
        }
    }

    CountDownTimer timer;

    /**
     * Builds the static AdMob interstitial and its listener before requesting an ad; if setup
     * throws, nothing is loaded and no fallback runs.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    try {
                        // The Facebook interstitial is created only here, after an AdMob failure.
                        loadFacebookInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // The same event name is logged by the Facebook path, so both networks count
                    // as one splash interstitial event.
                    AppUtils.logEvent(SplashActivity.this, "show_inter_splash");
                }

                @Override
                public void onAdClosed() {
                }
            });
            loadAdmobAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only display is logged; the Facebook error callback is empty, so after a Facebook failure no
     * further ad is tried.
     */
    private void loadFacebookInterstitial() {
        try {

            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.INTER_FB));
            facebookInterstitial.setAdListener(new InterstitialAdExtendedListener() {
                @Override
                public void onInterstitialActivityDestroyed() {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AppUtils.logEvent(SplashActivity.this, "show_inter_splash");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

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
            });
            loadFacebookAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFacebookAd() {
        try {
            // Ad-free users skip the request, leaving the Facebook ad unloaded.
            if (!AppPrefs.isAdFree(this))
                facebookInterstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadAdmobAd() {
        try {
            // For ad-free users no request is sent, so no load callback fires and the Facebook
            // fallback never starts.
            if (!AppPrefs.isAdFree(this)) {
                // The consent status is compared by its string form against PERSONALIZED.
                String status = ConsentInformation.getInstance(this).getConsentStatus().toString();

                AdRequest request;

                // Non-personalized ads for EEA users without personalized consent
                if (!status.equals(ConsentStatus.PERSONALIZED.toString()) && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, AdLoaders.createNpaExtras())
                            .build();
                } else {
                    request = new AdRequest.Builder().build();
                }

                interstitialAd.loadAd(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers AdMob; the Facebook ad is shown only when the AdMob one is missing or not loaded,
     * and if neither is ready nothing happens.
     */
    public static void showInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Guarded because the animated views are null if onCreate stopped before
            // initAnimations.
            boostImage.clearAnimation();
            lightingImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling stops onFinish from starting another screen after the splash is gone.
        if (timer != null)
            timer.cancel();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    FirebaseJobDispatcher dispatcher =
                            new FirebaseJobDispatcher(new GooglePlayDriver(this));
                    // A recurring job with a 0 to 15 second execution window that replaces any job
                    // with the same tag and lasts forever, so it also survives a reboot.
                    Job myJob = dispatcher.newJobBuilder().
                            setService(VolumeJSer.class)
                            .setLifetime(Lifetime.FOREVER)
                            .setTag("VolumeJSer")
                            .setRecurring(true)
                            .setTrigger(Trigger.executionWindow(0, 15))
                            .setReplaceCurrent(true)
                            .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR).build();
                    // mustSchedule throws when scheduling fails; the catch below prints that and
                    // also skips startVolumeWork.
                    dispatcher.mustSchedule(myJob);
                    ConfigHelper.startVolumeWork(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The static running flag avoids a second start of the service.
                    if (!VolumeSer.isRunning) {
                        startService(new Intent(this, VolumeSer.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are swallowed, so the splash cannot be dismissed before the timer routes
     * onward.
     */
    @Override
    public void onBackPressed() {

    }
}
