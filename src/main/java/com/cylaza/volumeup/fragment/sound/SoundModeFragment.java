/*
 * Shows six volume sliders (music, ring, notification, voice call, system, alarm) on a 0–100
 * percent scale, with a spinner above them. Spinner position 0 shows the device's live volumes
 * read-only, while positions 1 to 6 apply a stored mode to the device and make the sliders
 * editable. Moving a slider while a mode is selected reveals Save and Cancel: Save writes the
 * slider percentages into the mode, applies them and persists them through ModeStore, and Cancel
 * puts the sliders back. The static ignoreChanges flag, held for about one second after each
 * programmatic change, keeps the slider listeners and the volume broadcast receiver from reacting
 * to the fragment's own updates.
 */
package com.cylaza.volumeup.fragment.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.data.ModeStore;
import com.cylaza.volumeup.model.ModeItem;
import com.cylaza.volumeup.model.ModeSettings;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppUtils;
import com.cylaza.volumeup.util.VolumeController;

import java.util.ArrayList;

public class SoundModeFragment extends Fragment implements OnClickListener {
  Spinner modeSpinner;
  VolumeController volumeManager;
  AppCompatSeekBar musicSeekBar;
  AppCompatSeekBar ringSeekBar;
  AppCompatSeekBar notiSeekBar;
  AppCompatSeekBar voiceCallSeekBar;
  AppCompatSeekBar systemSeekBar;
  AppCompatSeekBar alarmSeekBar;
  TextView btCancel;
  TextView btSave;
  ModeStore modeStore;
  /**
   * Stored modes; spinner position p reads index p − 1, so positions 1 to 6 need at least six
   * entries here, in the order of the spinner labels.
   */
  ArrayList<ModeSettings> modeSettings;
  // Set while volumes are changed programmatically, so the buttons and the receiver ignore it
  public static boolean ignoreChanges;
  /**
   * Registered on the activity in bindViews and unregistered in onDestroy.
   */
  BroadcastReceiver volumeReceiver;
  /**
   * Mode behind the current nonzero spinner position; it stays null until a mode is first chosen.
   * Save and Cancel read it, and their buttons only appear once a mode is selected.
   */
  ModeSettings selectedSettings;
  ArrayList<ModeItem> modeItems;
  ModeSpinnerAdapter modeAdapter;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Everything after inflation sits in a try block, so a failure is only printed and the
    // returned view may be partly wired.
    View root = inflater.inflate(R.layout.fragment_sound_mode, container, false);
    try {
      this.volumeManager = new VolumeController(getActivity());
      modeStore = new ModeStore(getActivity());
      // An empty store is seeded with defaults and then read again, so modeSettings includes the
      // newly created modes.
      if (modeStore.getModes().size() == 0) {
        ModeStore.createDefaults(getActivity());
      }
      modeSettings = modeStore.getModes();
      // bindViews has to run first, because setupModeSpinner uses the modeSpinner field it
      // assigns, and a spinner selection leads to code that touches the seek bars.
      bindViews(root);
      setupModeSpinner(root);
      try {
        LinearLayout linNative = root.findViewById(R.id.lnNative);
        // The ad load has its own try block, so an ad failure is printed without reaching the
        // outer handler.
        AdLoaders.loadRandomNativeAd(linNative, getActivity(), true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return root;
  }

  /**
   * Builds the seven spinner entries from the mode_control string array, which therefore needs at
   * least seven items. Entry 0 has a transparent icon and stands for the live-volume view, and
   * entries 1 to 6 line up with modeSettings indices 0 to 5.
   */
  private void setupModeSpinner(View root) {
    String[] mode = getResources().getStringArray(R.array.mode_control);
    modeItems = new ArrayList<>();
    modeItems.add(new ModeItem(R.drawable.ic_transparent, mode[0]));
    modeItems.add(new ModeItem(R.drawable.ic_mode_1_unselected1, mode[1]));
    modeItems.add(new ModeItem(R.drawable.ic_mode_2_unselected1, mode[2]));
    modeItems.add(new ModeItem(R.drawable.ic_mode_3_unselected1, mode[3]));
    modeItems.add(new ModeItem(R.drawable.ic_mode_4_unselected1, mode[4]));
    modeItems.add(new ModeItem(R.drawable.ic_mode_5_unselected1, mode[5]));
    modeItems.add(new ModeItem(R.drawable.ic_mode_6_unselected1, mode[6]));
    Log.d("logVolume", "mode: " + mode.toString());
    modeAdapter = new ModeSpinnerAdapter(getActivity(), modeItems);
    modeSpinner.setAdapter(modeAdapter);
    // Position 0 is set before the listener is attached, so the screen opens on the read-only
    // live-volume view.
    modeSpinner.setSelection(0);
    modeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onModeSelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
  }

  /**
   * Looks up and styles the views, attaches the slider and button listeners, and registers the
   * volume receiver on the activity. Each call registers a new receiver.
   */
  private void bindViews(View root) {
    // The empty click listener makes the background clickable, so taps on it are consumed and do
    // not reach views underneath.
    LinearLayout bg = root.findViewById(R.id.bg);
    bg.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {}
        });
    modeSpinner = root.findViewById(R.id.spMode);
    musicSeekBar = root.findViewById(R.id.sbMusicControl);
    ringSeekBar = root.findViewById(R.id.sbRingControl);
    notiSeekBar = root.findViewById(R.id.sbNotiControl);
    voiceCallSeekBar = root.findViewById(R.id.sbVoiceCallControl);
    systemSeekBar = root.findViewById(R.id.sbSystemControl);
    alarmSeekBar = root.findViewById(R.id.sbAlarmcControl);
    btCancel = root.findViewById(R.id.btCancelControl);
    btSave = root.findViewById(R.id.btSaveControl);

    final TextView tvHeaderControls = root.findViewById(R.id.tv7);
    tvHeaderControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    final TextView tvMusicControls = root.findViewById(R.id.tv1);
    final TextView tvRingControls = root.findViewById(R.id.tv2);
    final TextView tvNotiControls = root.findViewById(R.id.tv3);
    final TextView tvVoiceCallControls = root.findViewById(R.id.tv4);
    final TextView tvSystemControls = root.findViewById(R.id.tv5);
    final TextView tvAlarmControls = root.findViewById(R.id.tv6);
    tvMusicControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    tvRingControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    tvNotiControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    tvVoiceCallControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    tvSystemControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    tvAlarmControls.setTypeface(AppUtils.getTypeface(getActivity(), 1));

    // All six slider listeners share one rule: Save and Cancel appear only when a mode (not
    // position 0) is selected and ignoreChanges is false. fromUser is not checked, so programmatic
    // setProgress calls are screened out by ignoreChanges and the position test instead.
    musicSeekBar.setOnSeekBarChangeListener(
        new OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (modeSpinner.getSelectedItemPosition() != 0
                && !SoundModeFragment.ignoreChanges) {
              btCancel.setVisibility(View.VISIBLE);
              btSave.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    ringSeekBar.setOnSeekBarChangeListener(
        new OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (modeSpinner.getSelectedItemPosition() != 0
                && !SoundModeFragment.ignoreChanges) {
              btCancel.setVisibility(View.VISIBLE);
              btSave.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    notiSeekBar.setOnSeekBarChangeListener(
        new OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (modeSpinner.getSelectedItemPosition() != 0
                && !SoundModeFragment.ignoreChanges) {
              btCancel.setVisibility(View.VISIBLE);
              btSave.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    voiceCallSeekBar.setOnSeekBarChangeListener(
        new OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (modeSpinner.getSelectedItemPosition() != 0
                && !SoundModeFragment.ignoreChanges) {
              btCancel.setVisibility(View.VISIBLE);
              btSave.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    systemSeekBar.setOnSeekBarChangeListener(
        new OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (modeSpinner.getSelectedItemPosition() != 0
                && !SoundModeFragment.ignoreChanges) {
              btCancel.setVisibility(View.VISIBLE);
              btSave.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    alarmSeekBar.setOnSeekBarChangeListener(
        new OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (modeSpinner.getSelectedItemPosition() != 0
                && !SoundModeFragment.ignoreChanges) {
              btCancel.setVisibility(View.VISIBLE);
              btSave.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    // Both buttons go to this fragment's onClick, which tells them apart by view id.
    btCancel.setOnClickListener(this);
    btSave.setOnClickListener(this);
    // Any volume change made while ignoreChanges is false, for example from the hardware keys,
    // drops the spinner back to position 0. That shows the live volumes and disables editing; at
    // position 0 already no selection fires, so the live volumes are shown here.
    volumeReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            try {
              if (SoundModeFragment.ignoreChanges) {
                return;
              }
              if (modeSpinner.getSelectedItemPosition() == 0) {
                showCurrentVolumes();
              }
              modeSpinner.setSelection(0);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        };
    // Listens for the platform broadcast sent when a stream volume changes, which also covers the
    // changes applyMode and saveMode make themselves.
    IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
    getActivity().registerReceiver(volumeReceiver, intentFilter);
  }

  /**
   * For a mode position, ignoreChanges is raised before applyMode. That keeps the volume
   * broadcasts from the new levels from resetting the spinner, and keeps the setProgress calls
   * from showing Save and Cancel. Example: position 2 applies modeSettings index 1.
   */
  private void onModeSelected(int position) {
    if (position != 0) {
      ignoreChanges = true;
      selectedSettings = modeSettings.get(position - 1);
      applyMode(selectedSettings);
      // Only onFinish matters. About one second later it clears the flag, and volume broadcasts
      // after that point count as outside changes again.
      new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
          SoundModeFragment.ignoreChanges = false;
        }
      }.start();
    } else {
      showCurrentVolumes();
    }
  }

  /**
   * Turns each stream level into a percentage with integer division. For example, a music level of
   * 7 with a maximum of 15 gives 7 × 100 / 15 = 46. The buttons are then hidden and every slider
   * disabled, so position 0 stays read-only. The setProgress calls here cannot reveal the buttons
   * because the spinner is at position 0 whenever this runs.
   */
  private void showCurrentVolumes() {
    musicSeekBar.setProgress(
        volumeManager.getMusicVolume() * 100 / volumeManager.getMusicMaxVolume());
    ringSeekBar.setProgress(
        volumeManager.getRingVolume() * 100 / volumeManager.getRingMaxVolume());
    notiSeekBar.setProgress(
        volumeManager.getNotificationVolume()
            * 100
            / volumeManager.getNotificationMaxVolume());
    voiceCallSeekBar.setProgress(
        volumeManager.getVoiceCallVolume()
            * 100
            / volumeManager.getVoiceCallMaxVolume());
    systemSeekBar.setProgress(
        volumeManager.getSystemVolume() * 100 / volumeManager.getSystemMaxVolume());
    alarmSeekBar.setProgress(
        volumeManager.getAlarmVolume() * 100 / volumeManager.getAlarmMaxVolume());
    btCancel.setVisibility(View.GONE);
    btSave.setVisibility(View.GONE);
    musicSeekBar.setEnabled(false);
    ringSeekBar.setEnabled(false);
    notiSeekBar.setEnabled(false);
    voiceCallSeekBar.setEnabled(false);
    systemSeekBar.setEnabled(false);
    alarmSeekBar.setEnabled(false);
  }

  /**
   * Enables the sliders, then for each stream sets the device level to stored percent × max / 100,
   * truncated. For example, a ring setting of 50 with a maximum of 7 gives 350 / 100 = 3. The
   * slider then shows the stored percent (50), not the truncated level converted back.
   */
  private void applyMode(ModeSettings settings) {
    musicSeekBar.setEnabled(true);
    ringSeekBar.setEnabled(true);
    notiSeekBar.setEnabled(true);
    voiceCallSeekBar.setEnabled(true);
    systemSeekBar.setEnabled(true);
    alarmSeekBar.setEnabled(true);

    int musicVolume = settings.getMusic() * volumeManager.getMusicMaxVolume() / 100;
    volumeManager.setMusicVolume(musicVolume);
    musicSeekBar.setProgress(settings.getMusic());
    int ringVolume = settings.getRing() * volumeManager.getRingMaxVolume() / 100;
    volumeManager.setRingVolume(ringVolume);
    ringSeekBar.setProgress(settings.getRing());

    int notiVolume = settings.getNoti() * volumeManager.getNotificationMaxVolume() / 100;
    volumeManager.setNotificationVolume(notiVolume);
    notiSeekBar.setProgress(settings.getNoti());

    int voiceCallVolume =
        settings.getVoiceCall() * volumeManager.getVoiceCallMaxVolume() / 100;
    volumeManager.setVoiceCallVolume(voiceCallVolume);
    voiceCallSeekBar.setProgress(settings.getVoiceCall());

    int systemVolume = settings.getSystem() * volumeManager.getSystemMaxVolume() / 100;
    volumeManager.setSystemVolume(systemVolume);
    systemSeekBar.setProgress(settings.getSystem());
    int alarmVolume = settings.getAlarm() * volumeManager.getAlarmMaxVolume() / 100;
    volumeManager.setAlarmVolume(alarmVolume);
    alarmSeekBar.setProgress(settings.getAlarm());

  }

  /**
   * Save persists and applies the slider values. Cancel only returns the sliders to the selected
   * mode's stored percentages; the device volumes it leaves as they are.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btSaveControl:
        saveMode();
        break;
      case R.id.btCancelControl:
        musicSeekBar.setProgress(selectedSettings.getMusic());
        ringSeekBar.setProgress(selectedSettings.getRing());
        notiSeekBar.setProgress(selectedSettings.getNoti());
        voiceCallSeekBar.setProgress(selectedSettings.getVoiceCall());
        systemSeekBar.setProgress(selectedSettings.getSystem());
        alarmSeekBar.setProgress(selectedSettings.getAlarm());
        // The buttons are hidden after the setProgress calls because those calls fire the slider
        // listeners synchronously, and the listeners may show the buttons again.
        btCancel.setVisibility(View.GONE);
        btSave.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Copies the slider percentages into selectedSettings, which is the same object held in
   * modeSettings, so the in-memory list changes as well. It then applies them with the same
   * percent-to-level formula as applyMode and persists the mode through ModeStore. After a save,
   * Cancel returns to these saved values.
   */
  private void saveMode() {
    try {
      // Raised before any volume is set, so the resulting broadcasts do not drop the spinner to
      // position 0 while the save is running.
      SoundModeFragment.ignoreChanges = true;
      selectedSettings.setMusic(musicSeekBar.getProgress());
      selectedSettings.setRing(ringSeekBar.getProgress());
      selectedSettings.setNoti(notiSeekBar.getProgress());
      selectedSettings.setVoiceCall(voiceCallSeekBar.getProgress());
      selectedSettings.setSystem(systemSeekBar.getProgress());
      selectedSettings.setAlarm(alarmSeekBar.getProgress());

      int musicVolume =
          selectedSettings.getMusic() * volumeManager.getMusicMaxVolume() / 100;
      volumeManager.setMusicVolume(musicVolume);

      int ringVolume = selectedSettings.getRing() * volumeManager.getRingMaxVolume() / 100;
      volumeManager.setRingVolume(ringVolume);

      int notiVolume =
          selectedSettings.getNoti() * volumeManager.getNotificationMaxVolume() / 100;
      volumeManager.setNotificationVolume(notiVolume);

      int voiceCallVolume =
          selectedSettings.getVoiceCall() * volumeManager.getVoiceCallMaxVolume() / 100;
      volumeManager.setVoiceCallVolume(voiceCallVolume);

      int systemVolume =
          selectedSettings.getSystem() * volumeManager.getSystemMaxVolume() / 100;
      volumeManager.setSystemVolume(systemVolume);
      int alarmVolume = selectedSettings.getAlarm() * volumeManager.getAlarmMaxVolume() / 100;
      volumeManager.setAlarmVolume(alarmVolume);
      modeStore.saveSetting(selectedSettings);
      btSave.setVisibility(View.GONE);
      btCancel.setVisibility(View.GONE);
      new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
          SoundModeFragment.ignoreChanges = false;
        }
      }.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The receiver was registered on the activity, so it stays registered until this call, even
    // after the fragment's view is gone.
    if (this.volumeReceiver != null) {
      getActivity().unregisterReceiver(this.volumeReceiver);
    }
  }
}
