/*
 * Screen that drives two Android audio effects, bass boost and virtualizer, on the audio session
 * of PlayServic.mediaPlayer. Each effect has a rotary knob and an on/off switch, and their values
 * are kept in AppPrefs. onCreateView binds the views, which also fills an optional horizontal list
 * of other apps from a stored JSON string, then builds effects and knobs in setupEffects and
 * registers two broadcast receivers: one reruns setupEffects and the other rereads the mode label.
 * Knob moves and switch flips write preferences and apply them to the live effect, while
 * refreshEffects goes the other way, pushing stored values into effects, knobs, labels and
 * switches.
 */
package com.cylaza.volumeup.fragment.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.moregame.MoreGameAdapter;
import com.cylaza.volumeup.activity.moregame.MoreGameItem;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EqualizerFragment extends Fragment {
    Equalizer equalizer = null;

    TextView bassBoostLabel;
    TextView virtualizerLabel;
    TextView bassPercent;
    TextView virtualizerPercent;
    TextView equalizerState;
    /**
     * Null until setupEffects finds a player, replaced on each rerun, and released in onDestroy;
     * every use checks for null.
     */
    BassBoost bassBoost = null;
    /**
     * Reruns setupEffects on broadcast; it is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    BroadcastReceiver visualizerReceiver;
    BroadcastReceiver modeReceiver;
    Switch bassSwitch;
    Switch virtualizerSwitch;
    Virtualizer virtualizer = null;


    LinearLayout moreGameLayout;
    RecyclerView moreGameList;
    TextView moreGameButton;
    MoreGameAdapter moreGameAdapter;
    ArrayList<MoreGameItem> moreGameItems;

    private RotorView bassKnob;
    private RotorView virtualizerKnob;
    private RelativeLayout bassLayout;
    private RelativeLayout virtualizerLayout;
    private ScaleApplication sizeScaler = ScaleApplication.getInstance();
    /**
     * Shared by both knobs. On press, the parent is asked not to intercept, so a scrolling
     * container cannot steal a drag on the knob; on release, interception is allowed again. Every
     * event is still forwarded to the knob's own onTouchEvent, and returning true keeps the whole
     * gesture with this listener.
     */
    private OnTouchListener knobTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View p_v, MotionEvent p_event) {
            switch (p_event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    p_v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    p_v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            p_v.onTouchEvent(p_event);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_effect, container, false);
        // Views must be bound first, since setupEffects and updateModeLabel write into the fields
        // bindViews sets.
        bindViews(v);
        setupEffects();

        // A rerun of setupEffects rebuilds effects and knobs and then re-applies stored values
        // through refreshEffects.
        visualizerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupEffects();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdog.init_visualizer");
        getActivity().registerReceiver(visualizerReceiver, filter);
        updateModeLabel();
        modeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateModeLabel();
            }
        };
        IntentFilter filterMode = new IntentFilter();
        filterMode.addAction("smartdog.change_mode_equalizer");
        getActivity().registerReceiver(modeReceiver, filterMode);


        return v;
    }
    /**
     * A saved value of "false" means there is no list to show. An empty array also hides the
     * section. A bad entry throws and hides the section. Each item's id is its
     * index in the array.
     */
    private void loadMoreGames(){
        try {
            moreGameButton.setVisibility(View.GONE);
            if (!AppPrefs.getMoreGamesJson(getActivity()).equals("false")){
                try{
                    // A new list on each call, so items from an earlier load are not kept.
                    moreGameItems =  new ArrayList<>();
                    JSONArray array = new JSONArray(AppPrefs.getMoreGamesJson(getActivity()));
                    // For a two-entry array, items get ids 0 and 1; a missing key or a wrong type
                    // makes getString or getBoolean throw, and the inner catch hides the section.
                    for (int i = 0; i < array.length(); i++){
                        JSONObject object = array.getJSONObject(i);
                        MoreGameItem item = new MoreGameItem();
                        item.setId(i);
                        item.setTitle(object.getString("name"));
                        item.setIconUrl(object.getString("pathImage"));
                        item.setTargetUrl(object.getString("packageName"));
                        item.setInstallText(object.getString("stateInstall"));
                        item.setAvailable(object.getBoolean("isLive"));
                        moreGameItems.add(item);

                    }
                    if (moreGameItems != null && moreGameItems.size() > 0){
                        moreGameAdapter = new MoreGameAdapter(moreGameItems, getActivity(),true);
                        moreGameList.setAdapter(moreGameAdapter);
                    } else {
                        moreGameLayout.setVisibility(View.GONE);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    moreGameLayout.setVisibility(View.GONE);
                }

            } else{
                moreGameLayout.setVisibility(View.GONE);
            }

            moreGameButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openDeveloperPage(getActivity(), getString(R.string.PLAY_STORE_DEV_NAME));
                }
            });


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateModeLabel() {
        try {
            // The stored mode is an index into the mode_equalizer array: mode 2 shows its third
            // entry. An index outside the array throws, the catch swallows it, and the label keeps
            // its old text.
            String[] data = getActivity().getResources().getStringArray(R.array.mode_equalizer);
            int mode = AppPrefs.getEqualizerMode(getActivity());
            equalizerState.setText(data[mode]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View v) {
        LinearLayout bg = v.findViewById(R.id.bg);
        // An empty click listener makes the background clickable, so taps on it are consumed here
        // rather than reaching views underneath.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bassBoostLabel = v.findViewById(R.id.tv_change_bassboost);
        virtualizerLabel = v.findViewById(R.id.tv_change_virtualizer);
        bassPercent = v.findViewById(R.id.tvPercentBassEffect);
        virtualizerPercent = v.findViewById(R.id.tvPercentVirtualizerEffect);
        equalizerState = v.findViewById(R.id.tvStateEqualizerEffect);
        bassSwitch = v.findViewById(R.id.switch_button_bass);
        virtualizerSwitch = v.findViewById(R.id.switch_button_Virtualizer);
        bassLayout = v.findViewById(R.id.layout_bass_booster);
        virtualizerLayout = v.findViewById(R.id.layout_vituarlizer);
        TextView bassPercentSign = v.findViewById(R.id.tv1);
        TextView virtualizerPercentSign = v.findViewById(R.id.tv2);
        TextView headerText = v.findViewById(R.id.tv3);
        TextView bassHint = v.findViewById(R.id.tv4);
        TextView virtualizerHint = v.findViewById(R.id.tv5);
        TextView textBassBoost = v.findViewById(R.id.textView_Bassboost);
        TextView textVirtualizer = v.findViewById(R.id.textView_Virtualizer);
        TextView modeLabel = v.findViewById(R.id.tv6);
        // Style 1 goes to static captions and style 2 to the three labels whose text changes with
        // values.
        bassPercentSign.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        virtualizerPercentSign.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        headerText.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        bassHint.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        virtualizerHint.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        textBassBoost.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        textVirtualizer.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        modeLabel.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        bassPercent.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        virtualizerPercent.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        equalizerState.setTypeface(AppUtils.getTypeface(getActivity(), 2));

        moreGameLayout = v.findViewById(R.id.lnMoregame);
        moreGameButton = v.findViewById(R.id.tvMoreGame);
        moreGameButton.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        moreGameList = v.findViewById(R.id.rvListMoregame);
        // Horizontal, with nested scrolling off, so the list does not join the parent's nested
        // scrolling.
        moreGameList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), RecyclerView.HORIZONTAL, false);
        moreGameList.setLayoutManager(layoutManager);
        moreGameList.setNestedScrollingEnabled(false);

        // Runs last because it uses moreGameLayout, moreGameButton and moreGameList, which are
        // found just above.
        loadMoreGames();
    }

    private void setupEffects() {

        try {
            // With no player, the effect fields keep their previous values (null on the first
            // run), yet knobs and listeners below are still built from preferences.
            if (PlayServic.mediaPlayer != null) {
                // Priority 0 on the player's session ties the effect to that player's output only.
                // Each effect of an earlier setup is released once its replacement exists.
                BassBoost previousBass = bassBoost;
                bassBoost = new BassBoost(0, PlayServic.mediaPlayer.getAudioSessionId());
                if (previousBass != null) {
                    previousBass.release();
                }
                Virtualizer previousVirtualizer = virtualizer;
                virtualizer = new Virtualizer(0, PlayServic.mediaPlayer.getAudioSessionId());
                if (previousVirtualizer != null) {
                    previousVirtualizer.release();
                }
                // Each new effect starts enabled or disabled as stored, before refreshEffects sets
                // its strength.
                if (bassBoost != null) {
                    bassBoost.setEnabled(AppPrefs.isBassBoostEnabled(getActivity()));
                }
                if (virtualizer != null) {
                    virtualizer.setEnabled(AppPrefs.isVirtualizerEnabled(getActivity()));

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);


        // initScale runs before scaleValue, which sizes both knobs from the base value 240.
        sizeScaler.initScale(getActivity());
        // A rerun replaces the knobs that the previous run added.
        bassLayout.removeView(bassKnob);
        virtualizerLayout.removeView(virtualizerKnob);
        bassKnob = new RotorView(getActivity(), R.drawable.knob_base_on, R.drawable.knob_base_off, R.drawable.rotor_on, R.drawable.rotor_off, R.drawable.knob_cover, sizeScaler.scaleValue(240), sizeScaler.scaleValue(240));
        RelativeLayout.LayoutParams crop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred in its container, with its own params object for each knob.
        crop.addRule(RelativeLayout.CENTER_IN_PARENT);
        bassLayout.addView(bassKnob, crop);

        virtualizerKnob = new RotorView(getActivity(), R.drawable.knob_base_on, R.drawable.knob_base_off, R.drawable.rotor_on, R.drawable.rotor_off, R.drawable.knob_cover, sizeScaler.scaleValue(240), sizeScaler.scaleValue(240));
        RelativeLayout.LayoutParams cropv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cropv.addRule(RelativeLayout.CENTER_IN_PARENT);
        virtualizerLayout.addView(virtualizerKnob, cropv);

        bassKnob.setOnTouchListener(knobTouchListener);
        virtualizerKnob.setOnTouchListener(knobTouchListener);

        // BASS BOOST
        bassKnob.setRotorPercentage(100);
        // The knob is set to 100 before this listener is attached; refreshEffects at the end of
        // this method moves it to the stored value.
        bassKnob.setListener(new RotorView.RotorListener() {

            @Override
            public void onRotorChanged(final int p_percentage) {
                // post queues the work on the label's UI thread instead of running it inside the
                // knob's callback.
                bassBoostLabel.post(new Runnable() {

                    @Override
                    public void run() {
                        // The knob gives 0 to 100 and the effect takes 0 to 1000, so a knob at 45
                        // sets strength 450; at most 1000, which fits in a short.
                        int realStrength = p_percentage * 10;
                        if (bassBoost != null) {
                            bassBoost.setStrength((short) realStrength);
                        }
                        bassPercent.setText(p_percentage + "");
                        // The knob percent is what is stored, not the scaled strength;
                        // refreshBassBoost multiplies by 10 again.
                        AppPrefs.setBassBoostStrength(getActivity(), p_percentage);
                    }
                });
            }
        });

        // VIRTUALIZER
        virtualizerKnob.setRotorPercentage(100);
        // Same mapping as the bass knob: percent times 10 into the virtualizer, percent into its
        // label and preferences.
        virtualizerKnob.setListener(new RotorView.RotorListener() {

            @Override
            public void onRotorChanged(final int p_percentage) {
                virtualizerLabel.post(new Runnable() {

                    @Override
                    public void run() {
                        int realStrength = p_percentage * 10;
                        if (virtualizer != null) {
                            virtualizer.setStrength((short) realStrength);
                        }
                        virtualizerPercent.setText(p_percentage + "");
                        AppPrefs.setVirtualizerStrength(getActivity(), p_percentage);
                    }
                });
            }
        });

        // The new state is written first and then read back, so the knob look and the effect both
        // follow the stored value.
        bassSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setBassBoostEnabled(getActivity(), isChecked);
                bassKnob.setState(AppPrefs.isBassBoostEnabled(getActivity()));
                if (bassBoost != null) {
                    bassBoost.setEnabled(AppPrefs.isBassBoostEnabled(getActivity()));
                }
            }
        });
        virtualizerSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setVirtualizerEnabled(getActivity(), isChecked);
                virtualizerKnob.setState(AppPrefs.isVirtualizerEnabled(getActivity()));
                if (virtualizer != null) {
                    virtualizer.setEnabled(AppPrefs.isVirtualizerEnabled(getActivity()));
                }
            }
        });
        // Pushes stored strengths and switch states into the effects and knobs just built.
        refreshEffects();
    }

    public void refreshBassBoost() {
        if (bassBoost != null) {
            // Stored percent times 10 goes into the effect, and the knob shows the strength the
            // effect reports back divided by 10. If a stored 45 comes back as 400, the knob reads
            // 40 while the label shows the stored 45.
            bassBoost.setStrength((short) (AppPrefs.getBassBoostStrength(getActivity()) * 10));
            bassKnob.setRotorPercentage(bassBoost.getRoundedStrength() / 10);
            bassPercent.setText(AppPrefs.getBassBoostStrength(getActivity()) + "");
        } else {
            // Without an effect, knob and label come straight from the stored percent.
            bassKnob.setRotorPercentage(AppPrefs.getBassBoostStrength(getActivity()));
            bassPercent.setText(AppPrefs.getBassBoostStrength(getActivity()) + "");
        }
        // setChecked triggers the switch listener only when the state changes; that listener
        // writes the same stored value back and applies it to the effect.
        bassSwitch.setChecked(AppPrefs.isBassBoostEnabled(getActivity()));
        bassKnob.setState(AppPrefs.isBassBoostEnabled(getActivity()));
    }

    public void refreshVirtualizer() {
        if (virtualizer != null) {
            virtualizer.setStrength((short) (AppPrefs.getVirtualizerStrength(getActivity()) * 10));
            virtualizerKnob.setRotorPercentage(virtualizer.getRoundedStrength() / 10);
            virtualizerPercent.setText(AppPrefs.getVirtualizerStrength(getActivity()) + "");
        } else {
            virtualizerKnob.setRotorPercentage(AppPrefs.getVirtualizerStrength(getActivity()));
            virtualizerPercent.setText(AppPrefs.getVirtualizerStrength(getActivity()) + "");
        }
        virtualizerSwitch.setChecked(AppPrefs.isVirtualizerEnabled(getActivity()));
        virtualizerKnob.setState(AppPrefs.isVirtualizerEnabled(getActivity()));
    }

    /**
     * Public entry that re-applies both effects from preferences; the two halves do not depend on
     * each other.
     */
    public void refreshEffects() {
        refreshBassBoost();
        refreshVirtualizer();
    }

    @Override
    public void onDestroyView() {
        // The receivers are released when the view goes away, through the same activity they were
        // registered with, so a view made again registers its own.
        super.onDestroyView();
        if (visualizerReceiver != null) {
            getActivity().unregisterReceiver(visualizerReceiver);
        }
        if (modeReceiver != null) {
            getActivity().unregisterReceiver(modeReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Effects outlive the view and its rebuilt knobs, so they are released only when the
        // fragment itself ends.
        super.onDestroy();
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
    }

}
