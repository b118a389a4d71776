/*
 * Runs a timed volume boost screen: the user picks which audio streams to include, taps start,
 * watches an animation for about five seconds, and then each selected stream, plus the voice call
 * and system streams, is set to its maximum before the result screen opens. The stream choices
 * live in public static flags, so every instance shares them and they outlive view recreation,
 * while the tick counter, the handler and the boost sound belong to the instance. Control runs
 * from startBoost to the end of the reveal animation, then through progressRunnable ticking on the
 * handler, and ends in finishBoost. onResume puts the screen back to idle through resetState, and
 * a broadcast receiver refreshes the shown system volume percentage.
 */
package com.cylaza.volumeup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.BoostResultActivity;
import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppUtils;
import com.cylaza.volumeup.util.VolumeController;

public class BoosterFragment extends Fragment implements View.OnClickListener {

    /**
     * Decides whether finishBoost raises the music stream. The first type row toggles it and
     * resetState forces it back to true; being static, it is the same value for every instance.
     */
    public static boolean mediaSelected = true;
    /**
     * Ring stream flag, toggled by the second type row.
     */
    public static boolean ringtoneSelected = true;
    /**
     * Notification stream flag, toggled by the third type row.
     */
    public static boolean notificationSelected = true;

    /**
     * Alarm stream flag for the fourth row; setTypeSelected also routes any type number other than
     * 1, 2 or 3 to this flag.
     */
    public static boolean alarmSelected = true;
    LinearLayout type1Layout, type2Layout, type3Layout, type4Layout;
    ImageView type1Icon, type2Icon, type3Icon, type4Icon, rotateImage1, rotateImage2, percentImage, lightingImage, startButton;

    TextView type1Label, type2Label, type3Label, type4Label, percentText;
    FrameLayout rotateFrame;
    Animation scaleToGoneAnim, scaleToVisibleAnim, ringRotateAnim, progressRotateAnim, scaleAnim;
    VolumeController volumeController;

    /**
     * Player for the boost sound, created in the reveal animation's end callback and released by
     * finishBoost or stopBoost(true), which both null it afterwards.
     */
    MediaPlayer mediaPlayer;
    BroadcastReceiver updateReceiver;
    /**
     * Handler made on the thread that runs onCreateView; it drives progressRunnable, so onDestroy
     * removes that callback from it.
     */
    Handler handler;
    /**
     * Tick counter that climbs from 0 to 100 during a boost; resetState sets it back to 0 so a
     * later boost runs the full count.
     */
    int progress = 0;
    float progressFactor = 1;
    boolean ready = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_booster, container, false);
        volumeController = new VolumeController(getActivity());
        handler = new Handler();
        bindViews(rootView);
        // The native ad is optional: any failure while loading it is printed and the view is still
        // returned.
        try {
            LinearLayout layout = rootView.findViewById(R.id.lnNative);
            AdLoaders.loadRandomNativeAd(layout, getActivity(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every return to the fragment, including coming back from
            // BoostResultActivity, and that is the only place the start button disabled by
            // startBoost is enabled again.
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the views, sets fonts, loads the five animations, wires clicks and registers the
     * update receiver; resetState and updatePercent use these fields, so this must run first.
     */
    private void bindViews(View view) {
        LinearLayout bg = view.findViewById(R.id.bg);
        type1Layout = view.findViewById(R.id.lnType1Boost);
        type2Layout = view.findViewById(R.id.lnType2Boost);
        type3Layout = view.findViewById(R.id.lnType3Boost);
        type4Layout = view.findViewById(R.id.lnType4Boost);

        type1Icon = view.findViewById(R.id.imgType1Boost);
        type2Icon = view.findViewById(R.id.imgType2Boost);
        type3Icon = view.findViewById(R.id.imgType3Boost);
        type4Icon = view.findViewById(R.id.imgType4Boost);

        type1Label = view.findViewById(R.id.tvType1Boost);
        type2Label = view.findViewById(R.id.tvType2Boost);
        type3Label = view.findViewById(R.id.tvType3Boost);
        type4Label = view.findViewById(R.id.tvType4Boost);


        startButton = view.findViewById(R.id.imgStartBoost);
        percentText = view.findViewById(R.id.tvPercentCurrentBoost);
        rotateFrame = view.findViewById(R.id.frRotateBoost);
        percentImage = view.findViewById(R.id.imgPercentCurrentBoost);
        rotateImage1 = view.findViewById(R.id.imgRotate1Boost);
        rotateImage2 = view.findViewById(R.id.imgRotate2Boost);
        lightingImage = view.findViewById(R.id.imgLightingBoost);
        TextView tvTitle = view.findViewById(R.id.tv6);

        TextView percentSign = view.findViewById(R.id.tv1);
        TextView currentVolumeLabel = view.findViewById(R.id.tv2);
        TextView tapHint = view.findViewById(R.id.tv3);
        TextView boostHint = view.findViewById(R.id.tv4);

        percentSign.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        currentVolumeLabel.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        tapHint.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        boostHint.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        tvTitle.setTypeface(AppUtils.getTypeface(getActivity(), 1));

        scaleToGoneAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_to_gone);
        scaleToVisibleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_to_visible);
        ringRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_ring_big1);
        progressRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress1);
        scaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        startButton.setOnClickListener(this);
        // The background gets this listener too, but its id falls into onClick's default branch,
        // so taps on it are consumed without effect.
        bg.setOnClickListener(this);
        type1Layout.setOnClickListener(this);
        type2Layout.setOnClickListener(this);
        type3Layout.setOnClickListener(this);
        type4Layout.setOnClickListener(this);

        // Reacts only to "update_fragment" broadcasts whose int extra "id" is 2. Other ids, such
        // as 3, which DiscoveryFragment handles, are ignored. A new view drops the previous one.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.hasExtra("id")) {
                        if (intent.getIntExtra("id", 0) == 2) {
                            updatePercent();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
        IntentFilter filter = new IntentFilter(
                "update_fragment");
        // Registered on the activity, not the fragment; onDestroy unregisters the last one.
        getActivity().registerReceiver(updateReceiver, filter);

    }

    /**
     * Returns the screen to idle: all four streams selected, spinner animations cleared, the
     * spinner frame hidden, controls enabled and the percentage read again.
     */
    private void resetState() {
        startButton.setEnabled(true);
        progress = 0;
        progressFactor = 1;
        ready = true;
        // With changeState false the type number is ignored and all four flags become true.
        setTypeSelected(1, false);
        // Passing false clears the three animations but leaves any boost sound playing and
        // unreleased.
        stopBoost(false);
        applyTypefaces();
        type1Layout.setEnabled(true);
        type2Layout.setEnabled(true);
        type3Layout.setEnabled(true);
        type4Layout.setEnabled(true);
        rotateFrame.setVisibility(View.GONE);
        updatePercent();


    }

    // Shows the system stream volume as a percentage of its maximum
    private void updatePercent() {

        // The product is taken before the integer division, so a system volume of 5 out of a
        // maximum of 7 gives 500 / 7 = 71, which picks the 80 image below; dividing first would
        // give 0.
        int percent = volumeController.getSystemVolume() * 100 / volumeController.getSystemMaxVolume();
        percentText.setText(percent + "");
        // Zero hides the meter image. Each range includes its upper end, so exactly 10 shows the
        // 10 image and 11 shows the 20 one.
        if (percent == 0) {
            percentImage.setVisibility(View.GONE);
        } else {
            percentImage.setVisibility(View.VISIBLE);
            if (percent > 0 && percent <= 10) {
                percentImage.setImageResource(R.drawable.ic_boost_10);
            } else if (percent > 10 && percent <= 20) {
                percentImage.setImageResource(R.drawable.ic_boost_20);
            } else if (percent > 20 && percent <= 30) {
                percentImage.setImageResource(R.drawable.ic_boost_30);
            } else if (percent > 30 && percent <= 40) {
                percentImage.setImageResource(R.drawable.ic_boost_40);
            } else if (percent > 40 && percent <= 50) {
                percentImage.setImageResource(R.drawable.ic_boost_50);
            } else if (percent > 50 && percent <= 60) {
                percentImage.setImageResource(R.drawable.ic_boost_60);
            } else if (percent > 60 && percent <= 70) {
                percentImage.setImageResource(R.drawable.ic_boost_70);
            } else if (percent > 70 && percent <= 80) {
                percentImage.setImageResource(R.drawable.ic_boost_80);
            } else if (percent > 80 && percent <= 90) {
                percentImage.setImageResource(R.drawable.ic_boost_90);
            } else if (percent > 90 && percent <= 100) {
                percentImage.setImageResource(R.drawable.ic_boost_100);
            }
        }
    }


    /**
     * Sets fonts on the four type labels and the percentage text; resetState calls it on every
     * resume.
     */
    private void applyTypefaces() {
        type1Label.setTypeface(AppUtils.getTypeface(getActivity(), 1));

        type2Label.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        type3Label.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        type4Label.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        percentText.setTypeface(AppUtils.getTypeface(getActivity(), 2));

    }

    // Toggles one stream type when changeState is set, otherwise selects all of them
    private void setTypeSelected(int type, boolean changeState) {
        if (changeState) {
            if (type == 1) {
                mediaSelected = !mediaSelected;
            } else if (type == 2) {
                ringtoneSelected = !ringtoneSelected;

            } else if (type == 3) {
                notificationSelected = !notificationSelected;

            } else {
                alarmSelected = !alarmSelected;

            }
        } else {
            mediaSelected = true;
            ringtoneSelected = true;
            notificationSelected = true;
            alarmSelected = true;
        }
        // After any change, all four icons and label colours are redrawn from the flags: white
        // when selected, white_3 when not.
        if (mediaSelected) {

            type1Icon.setImageResource(R.drawable.ic_media_selecte);
            type1Label.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {

            type1Icon.setImageResource(R.drawable.ic_media_unselected);
            type1Label.setTextColor(getActivity().getResources().getColor(R.color.white_3));
        }
        if (ringtoneSelected) {
            type2Icon.setImageResource(R.drawable.ic_ringtone_selected);
            type2Label.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {

            type2Icon.setImageResource(R.drawable.ic_ringtone_unselected);
            type2Label.setTextColor(getActivity().getResources().getColor(R.color.white_3));

        }

        if (notificationSelected) {
            type3Icon.setImageResource(R.drawable.ic_noti_selected);
            type3Label.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {

            type3Icon.setImageResource(R.drawable.ic_noti_unselected);
            type3Label.setTextColor(getActivity().getResources().getColor(R.color.white_3));
        }

        if (alarmSelected) {
            type4Icon.setImageResource(R.drawable.ic_alarm_selected);
            type4Label.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {

            type4Icon.setImageResource(R.drawable.ic_alarm_unselected);
            type4Label.setTextColor(getActivity().getResources().getColor(R.color.white_3));
        }

    }


    private void startBoost() {
        // When all four flags are false only a toast appears; no control is disabled and no
        // animation starts.
        if (!mediaSelected && !ringtoneSelected && !notificationSelected && !alarmSelected) {
            Toast.makeText(getActivity(), R.string.boost_select_0, Toast.LENGTH_SHORT).show();
        } else {
            // MainActivity.exitEnabled stays false from here until finishBoost sets it back to
            // true.
            MainActivity.exitEnabled = false;
            // These controls stay disabled after the boost ends; only resetState on the next
            // onResume enables them.
            startButton.setEnabled(false);
            type1Layout.setEnabled(false);
            type2Layout.setEnabled(false);
            type3Layout.setEnabled(false);
            type4Layout.setEnabled(false);
            rotateFrame.startAnimation(scaleToVisibleAnim);
            rotateFrame.setVisibility(View.VISIBLE);
            // The listener is attached after startAnimation, yet its end callback still fires
            // because the animation runs on later frames; each boost replaces the listener on the
            // one shared animation object.
            scaleToVisibleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // A zero delay queues the first tick at once, so progress reaches 1 almost
                    // right away and then rises by one every 50 ms.
                    handler.postDelayed(progressRunnable, 0);
                    rotateImage2.startAnimation(ringRotateAnim);
                    rotateImage1.startAnimation(progressRotateAnim);
                    lightingImage.startAnimation(scaleAnim);

                    try {
                        // Play the boost sound only when the service is not already playing
                        if (PlayServic.mediaPlayer == null || !PlayServic.mediaPlayer.isPlaying()) {

                            // A fresh player is made for each boost; finishBoost or
                            // stopBoost(true) stops and releases it.
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.boosting);
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Ends a boost: releases the sound, hides the spinner, raises volumes, broadcasts and opens
     * the result screen. Everything after the player release shares one try, so an exception while
     * setting a volume skips the broadcast, the exitEnabled reset and the result screen.
     */
    private void finishBoost() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            rotateFrame.setVisibility(View.GONE);


            if (mediaSelected) {
                // Passing the maximum lands in the setter's plain branch, because the clamp only
                // acts on values above it.
                volumeController.setMusicVolume(volumeController.getMusicMaxVolume());
            }

            if (ringtoneSelected) {
                volumeController.setRingVolume(volumeController.getRingMaxVolume());
            }

            if (notificationSelected) {
                volumeController.setNotificationVolume(volumeController.getNotificationMaxVolume());
            }

            // The voice call and system streams are raised on every boost, whatever the four
            // selection flags say.
            volumeController.setVoiceCallVolume(volumeController.getVoiceCallMaxVolume());

            volumeController.setSystemVolume(volumeController.getSystemMaxVolume());

            if (alarmSelected) {
                volumeController.setAlarmVolume(volumeController.getAlarmMaxVolume());
            }
            try {
                // This broadcast has its own catch, so a failure sending it does not stop the
                // result screen from opening.
                Intent intent = new Intent("smartdog.boost_volume");
                getActivity().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainActivity.exitEnabled = true;
            Intent intent = new Intent(getActivity(), BoostResultActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            MainActivity.showInterstitialAd();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each type row toggles its stream and the start image begins a boost; the background and
        // any other id reach the default branch and do nothing.
        switch (v.getId()) {
            case R.id.lnType1Boost:
                setTypeSelected(1, true);
                break;
            case R.id.lnType2Boost:
                setTypeSelected(2, true);
                break;
            case R.id.lnType3Boost:
                setTypeSelected(3, true);
                break;
            case R.id.lnType4Boost:
                setTypeSelected(4, true);
                break;

            case R.id.imgStartBoost:
                startBoost();
                break;
            default:
                break;
        }
    }




    // Advances the boost progress every 50 ms and finishes the boost at 100
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progress += 1;
            // Timing: the first run sets progress to 1, then 99 more runs 50 ms apart reach 100
            // after about 4950 ms, when finishBoost runs and nothing is posted again.
            if (progress >= 100) {
                finishBoost();
                handler.removeCallbacks(progressRunnable);
            } else {
                handler.postDelayed(progressRunnable, 50);
            }

        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also stops and releases the boost sound, unlike the false used by
        // resetState.
        stopBoost(true);
        if (handler != null) {
            // Dropping the pending tick keeps progressRunnable, and therefore finishBoost, from
            // running after destruction.
            handler.removeCallbacks(progressRunnable);
        }
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Always clears the three spinner animations; only when finish is true does it also stop and
     * release the player and null the field.
     */
    private void stopBoost(boolean finish) {
        try {
            lightingImage.clearAnimation();
            rotateImage2.clearAnimation();
            rotateImage1.clearAnimation();
            if (finish && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (finish && mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
