/*
 * Shows an equalizer screen whose on/off switch, mode spinner and band sliders drive an
 * android.media.audiofx.Equalizer attached to the audio session of PlayServic.mediaPlayer.
 * onCreateView reads the saved mode, makes sure a preset exists, binds the views and calls
 * refreshEqualizer. That method rebuilds the effect, sets its enabled state, reads the band range
 * and pulls the current levels back onto the sliders. Two broadcasts run that refresh again, and
 * one of them first raises every band to maximum. Slider progress 0-100 maps linearly onto the
 * band level range. Releasing a slider saves the first five bands into the first stored preset and
 * moves the spinner to entry 10.
 */
package com.cylaza.volumeup.fragment.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.database.PresetManager;
import com.cylaza.volumeup.model.EqualizerPreset;
import com.cylaza.volumeup.model.ModeItem;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

public class EqualizerFragment2 extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Drives and reflects the effect's enabled state: refreshEqualizer reads it to decide whether
     * to enable the effect, and updateUi overwrites it from the effect.
     */
    Switch enableSwitch = null;
    Equalizer equalizer = null;
    /**
     * Band level bounds from Equalizer.getBandLevelRange, in millibels; the 0 and 100 defaults
     * hold only until an equalizer has been created.
     */
    int minLevel = 0;
    int maxLevel = 100;

    /**
     * Eight slider slots bound from the layout; refreshEqualizer hides all but the first five, and
     * only slots below bandCount drive the effect.
     */
    SeekBar[] sliders = new SeekBar[8];
    TextView[] sliderLabels = new TextView[8];
    /**
     * Number of bands reported by the effect; it stays 0 while no equalizer exists, so every loop
     * over bands does nothing.
     */
    int bandCount = 0;

    Spinner modeSpinner;
    ArrayList<ModeItem> modeItems;
    EqualizerModeAdapter modeAdapter;

    ImageView saveButton, editButton;
    PresetManager presetManager;
    EqualizerPreset currentPreset;
    private ScaleApplication app = ScaleApplication.getInstance();
    /**
     * Spinner position, persisted through AppPrefs; entry 10 is the custom preset.
     */
    int mode = 0;
    boolean autoApply = true;
    BroadcastReceiver visualizerReceiver;
    BroadcastReceiver boostReceiver;
    /**
     * Set by the boost broadcast and consumed by the next refreshEqualizer, which clears it after
     * raising every band.
     */
    boolean boostPending = false;

    /**
     * Keeps a parent from intercepting a drag that starts on a slider: interception is blocked on
     * ACTION_DOWN and allowed again on ACTION_UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Handle seekbar touch events.
            v.onTouchEvent(event);
            // Returning true stops the view from running its own onTouchEvent after the listener,
            // which is why the listener calls it itself.
            return true;
        }
    };

    public EqualizerFragment2() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_equalizer, container, false);

        // If loading the mode or presets throws, the error is printed and the view is still built,
        // with currentPreset left null.
        try {
            // The saved spinner position is read before the spinner exists; setupModeSpinner
            // applies it later.
            mode = AppPrefs.getEqualizerMode(getActivity());

            // presets
            presetManager = new PresetManager(getActivity());

            // ensure that there's at least one preset to load
            if(presetManager.getPresets().size()==0){
                // The seed has all five bands at 50, the slider midpoint; with a band range of
                // -1500..1500 that maps to -1500 + 3000*50/100 = 0.
                presetManager.addPreset(new EqualizerPreset("Custom",50,50,50,50,50));
            }

            // pick the first preset in the loaded set
            currentPreset = presetManager.getPresets().get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be bound before refreshEqualizer, which reads the switch and writes to the
        // sliders.
        bindViews(v);

        refreshEqualizer();

        // listen for visualizer init messages
        visualizerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilds the effect against whatever audio session the player has at this
                // moment.
                refreshEqualizer();
            }
        };
        IntentFilter intentFilter = new IntentFilter("smartdog.init_visualizer");
        getActivity().registerReceiver(visualizerReceiver, intentFilter);

        // boost message
        boostReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag must be set before the refresh so that the refresh enables the effect
                // and raises every band to maxLevel.
                boostPending = true;
                refreshEqualizer();
            }
        };
        IntentFilter boostFilter = new IntentFilter("smartdog.boost_volume");
        // Both receivers are unregistered in onDestroyView.
        getActivity().registerReceiver(boostReceiver, boostFilter);

        // mode
        setupModeSpinner(v);


        return v;
    }

    /**
     * Every slider and label id used here must exist in the layout, or the typeface loop below
     * throws on a null view.
     */
    private void bindViews(View view) {
        // consume clicks on the background (prevent touches going through to next view)
        LinearLayout bg = view.findViewById(R.id.bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // switch and save
        enableSwitch = view.findViewById(R.id.switch_button);
        enableSwitch.setOnClickListener(this);


        saveButton = view.findViewById(R.id.imgSaveEqualizer);
        editButton = view.findViewById(R.id.imgEditEqualizer);
        // The save and edit buttons stay hidden; onClick has no case for them, so their clicks do
        // nothing.
        saveButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);


        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);


        // typefaces
        TextView presetLabel = view.findViewById(R.id.tv6);
        presetLabel.setTypeface(AppUtils.getTypeface(getActivity(), 1));


        // Restoring the switch here matters because refreshEqualizer enables the effect only when
        // the switch is checked.
        boolean isOn = AppPrefs.isEqualizerEnabled(getActivity());
        if (isOn)
            enableSwitch.setChecked(true);
        else
            enableSwitch.setChecked(false);

        // text views
        TextView maxDbLabel = view.findViewById(R.id.tv1);
        TextView zeroDbLabel = view.findViewById(R.id.tv2);
        TextView minDbLabel = view.findViewById(R.id.tv3);
        TextView titleText = view.findViewById(R.id.tv7);
        maxDbLabel.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        zeroDbLabel.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        minDbLabel.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        titleText.setTypeface(AppUtils.getTypeface(getActivity(), 2));

        // sliders (and labels)
        sliders[0] = view.findViewById(R.id.slider_1);
        sliderLabels[0] = view.findViewById(R.id.slider_label_1);
        sliders[1] = view.findViewById(R.id.slider_2);
        sliderLabels[1] = view.findViewById(R.id.slider_label_2);
        sliders[2] = view.findViewById(R.id.slider_3);
        sliderLabels[2] = view.findViewById(R.id.slider_label_3);
        sliders[3] = view.findViewById(R.id.slider_4);
        sliderLabels[3] = view.findViewById(R.id.slider_label_4);
        sliders[4] = view.findViewById(R.id.slider_5);
        sliderLabels[4] = view.findViewById(R.id.slider_label_5);
        sliders[5] = view.findViewById(R.id.slider_6);
        sliderLabels[5] = view.findViewById(R.id.slider_label_6);
        sliders[6] = view.findViewById(R.id.slider_7);
        sliderLabels[6] = view.findViewById(R.id.slider_label_7);
        sliders[7] = view.findViewById(R.id.slider_8);
        sliderLabels[7] = view.findViewById(R.id.slider_label_8);
        for (int i = 0; i < sliders.length; i++) {
            sliders[i].setOnTouchListener(touchListener);

            // fonts
            sliderLabels[i].setTypeface(AppUtils.getTypeface(getActivity(), 1));
        }

    }


    /**
     * Creates a new effect only when a player exists; otherwise the old equalizer, possibly null,
     * is reused. It then applies the switch and any pending boost, reads band count and range,
     * wires slider listeners, and redraws through updateUi.
     */
    private void refreshEqualizer() {

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        try {
            if(PlayServic.mediaPlayer!=null){
                // The previous equalizer is released once its replacement exists.
                Equalizer previous = equalizer;
                // Priority 0 on the player's session; each call attaches to the session the player
                // has now.
                equalizer = new Equalizer(0, PlayServic.mediaPlayer.getAudioSessionId());
                if (previous != null) {
                    previous.release();
                }
            }

            // get max/min for scaling
            if (equalizer != null) {
                // on init, make sure equalizer is disabled
                equalizer.setEnabled(false);

                if (enableSwitch.isChecked() && equalizer != null) {
                    equalizer.setEnabled(true);
                } else {
                    // off
                    if (equalizer != null) {
                        equalizer.setEnabled(false);
                    }
                }

                // A boost enables the effect even when the switch is off; updateUi then turns the
                // switch on to match, without saving the preference.
                if(boostPending && !equalizer.getEnabled()) {
                    equalizer.setEnabled(true);
                }

                // Bands beyond the eight slots get no slider listener, so only boosts and resets
                // change them.
                bandCount = equalizer.getNumberOfBands();
                short[] bands = equalizer.getBandLevelRange();
                minLevel = bands[0];
                maxLevel = bands[1];

                for (int i = 0; i < bandCount && i < 8; i++) {
                    short band = (short) i;
                    equalizer.getBandFreqRange(band);
                    sliders[i].setOnSeekBarChangeListener(this);
                }
            }

            // Every band, including any beyond the eight slots, is set to the top of the range;
            // with -1500..1500 each gets 1500.
            if(boostPending) {
                for (int i = 0; i < bandCount; i++) {
                    short band = (short) i;
                    equalizer.setBandLevel(band, (short) maxLevel);
                }
                boostPending = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Updates the shared ScaleApplication screen metrics from this fragment's activity.
        app.initScale(getActivity());

        // hide the sliders past the fifth
        for (int i = 5; i < sliders.length; i++) {
            sliders[i].setVisibility(View.GONE);
            sliderLabels[i].setVisibility(View.GONE);
        }
        // Runs even when creating the effect failed, so the sliders and switch show whatever the
        // current effect reports.
        updateUi();
    }

    @Override
    public void onClick(View view) {



        switch (view.getId()) {
            case R.id.switch_button:
                // The preference is written only when an equalizer exists; with none, a toggle
                // changes the switch but not the saved flag.
                if (enableSwitch.isChecked() && equalizer != null) {
                    equalizer.setEnabled(true);
                    AppPrefs.setEqualizerEnabled(getActivity(),true);
                } else {
                    // off
                    if (equalizer != null) {
                        equalizer.setEnabled(false);
                        AppPrefs.setEqualizerEnabled(getActivity(),false);
                    }
                }
                break;


        }
    }

    /**
     * fromUser is ignored, so setProgress calls from the spinner presets, syncSliders and
     * resetBands also reach the effect through here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (equalizer != null) {
            // Multiplying before dividing keeps integer precision: with -1500..1500 and progress
            // 60, -1500 + 3000*60/100 = 300.
            int value = minLevel + (maxLevel - minLevel) * progress / 100;

            // find and update slider
            for (int i = 0; i < bandCount; i++) {
                // A slider's band is its index in the array; a slider at or beyond bandCount
                // matches nothing and is ignored.
                if (sliders[i] == seekBar) {
                    try {
                        equalizer.setBandLevel((short) i, (short) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    /**
     * Saves the first five slider positions into the current preset under its id and reloads the
     * first stored preset. It then selects entry 10, so the spinner copies the preset back onto
     * the sliders.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        currentPreset.setBand1(sliders[0].getProgress());
        currentPreset.setBand2(sliders[1].getProgress());
        currentPreset.setBand3(sliders[2].getProgress());
        currentPreset.setBand4(sliders[3].getProgress());
        currentPreset.setBand5(sliders[4].getProgress());

        presetManager.updatePreset(currentPreset, currentPreset.getId());
        currentPreset = presetManager.getPresets().get(0);
        modeSpinner.setSelection(10);


    }
    /**
     * Converts each band level back to progress with level*100/range + 50, the inverse of
     * onProgressChanged when the range is symmetric about zero: 300 with -1500..1500 gives 10 + 50
     * = 60. Without an equalizer every slider goes to 50. A zero range throws ArithmeticException,
     * which is printed and ends the loop.
     */
    public void syncSliders() {

        try {
            for (int i = 0; i < bandCount; i++) {
                short levelShort = 0;
                int rangeDiff = 0;

                    if(equalizer!=null){
                        levelShort = equalizer.getBandLevel((short)i);
                    }
                rangeDiff = maxLevel - minLevel;
                int level = levelShort * 100 / (rangeDiff) + 50;
                // setProgress fires onProgressChanged, which writes the converted level straight
                // back to the effect.
                sliders[i].setProgress(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////// Mode Spinner//////////////////////////////////////
    private void setupModeSpinner(View v) {
        // The mode_equalizer array must hold at least eleven strings; the saved position is
        // restored before the listener is attached.
        modeSpinner = v.findViewById(R.id.spModeEqualizer);
        String[] modeStr = getResources().getStringArray(R.array.mode_equalizer);
        modeItems = new ArrayList<>();
        modeItems.add(new ModeItem(modeStr[0]));
        modeItems.add(new ModeItem(modeStr[1]));
        modeItems.add(new ModeItem(modeStr[2]));
        modeItems.add(new ModeItem(modeStr[3]));
        modeItems.add(new ModeItem(modeStr[4]));
        modeItems.add(new ModeItem(modeStr[5]));
        modeItems.add(new ModeItem(modeStr[6]));
        modeItems.add(new ModeItem(modeStr[7]));
        modeItems.add(new ModeItem(modeStr[8]));
        modeItems.add(new ModeItem(modeStr[9]));
        modeItems.add(new ModeItem(modeStr[10]));

        modeAdapter = new EqualizerModeAdapter(getActivity(), modeItems);
        modeSpinner.setAdapter(modeAdapter);

        modeSpinner.setSelection(mode);

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is saved and announced with a change-mode broadcast before the
                // sliders move.
                mode = position;
                AppPrefs.setEqualizerMode(getActivity(), mode);
                // send notify
                try {
                    Intent i = new Intent("smartdog.change_mode_equalizer");
                    getActivity().sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mode != 10) {
                    autoApply = false;

                }
                // Preset values are progress percentages: above 50 raises a band and below 50 cuts
                // it. The sixth slider is hidden but still drives band 5 when the effect has more
                // than five bands.
                if(position == 0) {
                    sliders[0].setProgress(60);
                    sliders[1].setProgress(60);
                    sliders[2].setProgress(50);
                    sliders[3].setProgress(50);
                    sliders[4].setProgress(50);
                    sliders[5].setProgress(50);
                }else if(position == 1){
                    sliders[0].setProgress(66);
                    sliders[1].setProgress(66);
                    sliders[2].setProgress(60);
                    sliders[3].setProgress(60);
                    sliders[4].setProgress(45);
                    sliders[5].setProgress(45);
                }else if(position == 2){
                    sliders[0].setProgress(45);
                    sliders[1].setProgress(45);
                    sliders[2].setProgress(55);
                    sliders[3].setProgress(55);
                    sliders[4].setProgress(65);
                    sliders[5].setProgress(65);
                }else if(position == 3){
                    sliders[0].setProgress(60);
                    sliders[1].setProgress(60);
                    sliders[2].setProgress(50);
                    sliders[3].setProgress(50);
                    sliders[4].setProgress(50);
                    sliders[5].setProgress(50);}
                else if(position == 4){
                    // Sets every band to level 0 and redraws the sliders from the effect.
                    resetBands();

                }else if(position == 5){
                    sliders[0].setProgress(60);
                    sliders[1].setProgress(60);
                    sliders[2].setProgress(50);
                    sliders[3].setProgress(50);
                    sliders[4].setProgress(80);
                    sliders[5].setProgress(80);
                }else if(position == 6){
                    sliders[0].setProgress(65);
                    sliders[1].setProgress(65);
                    sliders[2].setProgress(60);
                    sliders[3].setProgress(60);
                    sliders[4].setProgress(50);
                    sliders[5].setProgress(50);
                }else if(position == 7){
                    sliders[0].setProgress(70);
                    sliders[1].setProgress(70);
                    sliders[2].setProgress(50);
                    sliders[3].setProgress(50);
                    sliders[4].setProgress(55);
                    sliders[5].setProgress(55);
                }else if(position == 8){
                    sliders[0].setProgress(60);
                    sliders[1].setProgress(60);
                    sliders[2].setProgress(55);
                    sliders[3].setProgress(55);
                    sliders[4].setProgress(42);
                    sliders[5].setProgress(42);
                }else if(position == 9){
                    sliders[0].setProgress(80);
                    sliders[1].setProgress(69);
                    sliders[2].setProgress(37);
                    sliders[3].setProgress(75);
                    sliders[4].setProgress(75);
                    sliders[5].setProgress(75);
                }else if (position == 10) { // custom preset
                    sliders[0].setProgress(currentPreset.getBand1());
                    sliders[1].setProgress(currentPreset.getBand2());
                    sliders[2].setProgress(currentPreset.getBand3());
                    sliders[3].setProgress(currentPreset.getBand4());
                    sliders[4].setProgress(currentPreset.getBand5());
                    // The hidden sixth slider reuses the fifth saved band, since a preset stores
                    // only five.
                    sliders[5].setProgress(currentPreset.getBand5());
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Redraws the sliders from the effect, then sets the switch from the effect's actual enabled
     * state; with no equalizer the switch keeps its state.
     */
    public void updateUi() {
        syncSliders();

        if (equalizer != null) {
            if (equalizer.getEnabled()) {
                enableSwitch.setChecked(true);
            } else {
                enableSwitch.setChecked(false);
            }
        }
    }

    /**
     * Level 0 is the middle of a symmetric range, so after updateUi the sliders sit at 50 and
     * their updates write the converted levels back through onProgressChanged.
     */
    public void resetBands() {
        if (equalizer != null) {
            // reset the eq
            short mid = 0;
            for (int i = 0; i < bandCount; i++) {
                short band = (short) i;
                equalizer.setBandLevel(band, mid);
            }
        }
        // refresh ui
        updateUi();
    }

    @Override
    public void onDestroyView() {
        // The receivers are created for each view in onCreateView, so they are unregistered
        // together with the view.
        super.onDestroyView();

        if (visualizerReceiver != null) {
            getActivity().unregisterReceiver(visualizerReceiver);
        }
        if(boostReceiver != null) {
            getActivity().unregisterReceiver(boostReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Only the latest equalizer is held here; each earlier one was released when its
        // replacement was created.
        super.onDestroy();
        if (equalizer != null) {
            equalizer.release();
        }
    }
}
