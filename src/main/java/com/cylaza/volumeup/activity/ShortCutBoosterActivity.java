/*
 * Plays a full-screen "boost" sequence and then raises every volume stream to its maximum.
 * startBoostAnimation scales the ring frame in; when that animation ends it starts the spinning
 * images, a boosting sound and progressRunnable, which counts to 100 in 50 ms steps on the
 * main-thread handler. At 100 it releases the boosting sound, calls onBoostComplete to set the
 * volumes, play a ringtone and send a broadcast, then swaps the ring frame for the done layout.
 * The back key and the OK text only close the screen once the boost has finished and the done
 * layout is showing.
 */
package com.cylaza.volumeup.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppUtils;
import com.cylaza.volumeup.util.VolumeController;

public class ShortCutBoosterActivity extends AppCompatActivity implements View.OnClickListener {
    TextView okText;
    FrameLayout rotateBoostFrame;
    ImageView rotateImage1, rotateImage2, lightingImage;
    Animation scaleToVisibleAnim, scaleToGoneAnim, rotateRingAnim, rotateProgressAnim, scaleAnim;
    Handler handler;
    /**
     * Tick counter for progressRunnable, from 0 to 100; it is never reset, so the sequence runs
     * once per activity instance.
     */
    int progress = 0;
    LinearLayout afterBoostLayout;
    // Sound Manager
    VolumeController volumeController;
    MediaPlayer player;
    /**
     * Stays false until the 100th tick, and blocks the back key until then.
     */
    private boolean boostFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_short_cut);

        volumeController = new VolumeController(this);
        handler = new Handler();

        initViews();
        // startBoostAnimation uses the views and animations loaded in initViews, so it must come
        // after it.
        startBoostAnimation();
        try {
            AdLoaders.loadRandomNativeAd(findViewById(R.id.lnNative), this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBoostAnimation() {
        try {
            boostFinished = false;
            afterBoostLayout.setVisibility(View.INVISIBLE);
            rotateBoostFrame.setVisibility(View.VISIBLE);
            scaleToVisibleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The same scaleToVisibleAnim is later replayed on afterBoostLayout, with this
                    // listener still attached; by then rotateBoostFrame is GONE, so this check
                    // sends that second end to the else branch instead of restarting the boost.
                    if (rotateBoostFrame.getVisibility() == View.VISIBLE) {
                        rotateImage2.startAnimation(rotateRingAnim);
                        rotateImage1.startAnimation(rotateProgressAnim);
                        lightingImage.startAnimation(scaleAnim);
                        handler.postDelayed(progressRunnable, 0);
                        try {
                            // The boosting sound plays only when PlayServic's shared player is
                            // null or not playing, so it never overlaps with that playback.
                            if (PlayServic.mediaPlayer == null || !PlayServic.mediaPlayer.isPlaying()) {
                                player = MediaPlayer.create(ShortCutBoosterActivity.this, R.raw.boosting);
                                player.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else afterBoostLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rotateBoostFrame.startAnimation(scaleToVisibleAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and reschedules itself every 50 ms; the first tick is posted with no
     * delay, so tick 100 comes about 99 × 50 = 4950 ms after the ring animation ends.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                progress++;
                if (progress == 100) {
                    try {
                        // The boosting sound is stopped and released here because onBoostComplete
                        // reassigns player to the ringtone.
                        if (player != null && player.isPlaying()) player.stop();
                        if (player != null) player.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag is set before the volumes change and the frames swap, so the back
                    // key works from this tick on.
                    boostFinished = true;
                    onBoostComplete();
                    scaleToGoneAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rotateBoostFrame.setVisibility(View.GONE);
                            afterBoostLayout.setVisibility(View.VISIBLE);
                            // Replaying scaleToVisibleAnim here fires the shared listener again,
                            // which only makes the done layout visible.
                            afterBoostLayout.startAnimation(scaleToVisibleAnim);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rotateBoostFrame.startAnimation(scaleToGoneAnim);
                    // No new tick was posted on this run, so this only drops a duplicate post if
                    // one is queued.
                    handler.removeCallbacks(progressRunnable);
                } else {
                    handler.postDelayed(progressRunnable, 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initViews() {
        afterBoostLayout = findViewById(R.id.lnAfterBoostShortcut);
        okText = findViewById(R.id.tvOkShortcut);
        rotateBoostFrame = findViewById(R.id.frRotateBoost);
        rotateImage1 = findViewById(R.id.imgRotate1Boost);
        rotateImage2 = findViewById(R.id.imgRotate2Boost);
        lightingImage = findViewById(R.id.imgLightingBoost);
        scaleToGoneAnim = AnimationUtils.loadAnimation(this, R.anim.scale_to_gone);
        scaleToVisibleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_to_visible);
        rotateRingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_ring_big1);
        rotateProgressAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress1);
        scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
        okText.setOnClickListener(this);
        initFonts();
    }

    private void initFonts() {
        TextView boostingText = findViewById(R.id.tv1);
        TextView waitText = findViewById(R.id.tv2);
        TextView appNameText = findViewById(R.id.tv3);
        TextView doneText = findViewById(R.id.tv4);
        TextView doneContentText = findViewById(R.id.tv5);
        okText.setTypeface(AppUtils.getTypeface(this, 2));
        doneText.setTypeface(AppUtils.getTypeface(this, 2));
        doneContentText.setTypeface(AppUtils.getTypeface(this, 1));
        boostingText.setTypeface(AppUtils.getTypeface(this, 1));
        waitText.setTypeface(AppUtils.getTypeface(this, 1));
        appNameText.setTypeface(AppUtils.getTypeface(this, 2));
    }

    /**
     * Sets each of the six streams to the maximum that VolumeController reports, plays a ringtone
     * under the same PlayServic check as the boosting sound, and sends a broadcast with the action
     * "smartdog.boost_volume". Each step that can fail catches its own error, so one failure does
     * not stop the next.
     */
    private void onBoostComplete() {
        volumeController.setMusicVolume(volumeController.getMusicMaxVolume());
        volumeController.setRingVolume(volumeController.getRingMaxVolume());
        volumeController.setNotificationVolume(volumeController.getNotificationMaxVolume());
        volumeController.setVoiceCallVolume(volumeController.getVoiceCallMaxVolume());
        volumeController.setSystemVolume(volumeController.getSystemMaxVolume());
        volumeController.setAlarmVolume(volumeController.getAlarmMaxVolume());
        try {
            if (PlayServic.mediaPlayer == null || !PlayServic.mediaPlayer.isPlaying()) {
                // player now holds the ringtone, and onDestroy releases it.
                player = MediaPlayer.create(ShortCutBoosterActivity.this, R.raw.ringtone);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sendBroadcast(new Intent("smartdog.boost_volume"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing until the 100th tick has set boostFinished.
        if (boostFinished) super.onBackPressed();
    }

    private void stopAnimations() {
        try {
            lightingImage.clearAnimation();
            rotateImage2.clearAnimation();
            rotateImage1.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Events
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOkShortcut:
                // The OK text closes the screen only after the done layout has been made visible
                // at the end of the boost.
                if (afterBoostLayout.getVisibility() == View.VISIBLE) finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view animations, drops any queued progress tick and frees the player.
        stopAnimations();
        handler.removeCallbacks(progressRunnable);
        if (player != null) player.release();
    }
}
