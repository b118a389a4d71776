/*
 * Shows the settings screen, which keeps six boolean preferences in AppPrefs and can create a
 * home-screen shortcut to ShortCutBoosterActivity. onCreate loads a native ad, then initViews
 * binds the toolbar, switches and shortcut row, then initSwitches copies the stored values into
 * the switches and attaches listeners that write changes back. The shortcut is made through
 * ShortcutManager on API 25 and up, and through a launcher install broadcast below that.
 */
package com.cylaza.volumeup.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import java.util.Arrays;

public class SettingActivity extends AppCompatActivity {
    /**
     * Each switch mirrors one AppPrefs flag: initSwitches reads the flag into it and its listener
     * writes the flag back.
     */
    SwitchCompat pauseSwitch;
    SwitchCompat resumeSwitch;
    SwitchCompat pauseCallSwitch;
    SwitchCompat resumeCallSwitch;
    SwitchCompat notificationSwitch;
    SwitchCompat reminderSwitch;
    LinearLayout shortcutLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        // The ad call is wrapped so that an ad failure still lets the views below be bound.
        try {
            AdLoaders.loadRandomNativeAd(findViewById(R.id.lnNative), this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViews must run before initSwitches, because initSwitches dereferences the switch
        // fields that initViews looks up.
        initViews();
        initSwitches();
    }

    @SuppressLint("WrongConstant")
    private void createShortcut() {
        // On API 25 and up ShortcutManager is available; older versions fall back to the legacy
        // launcher broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                Intent intentShort = new Intent(this, ShortCutBoosterActivity.class);
                intentShort.setAction(Intent.ACTION_VIEW);
                ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "shortcut1")
                        .setIntent(intentShort)
                        .setShortLabel(getString(R.string.boost_sound))
                        .setLongLabel(getString(R.string.boost_sound_long))
                        .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut))
                        .build();
                // setDynamicShortcuts replaces the app's whole dynamic list with this single
                // entry, so repeated taps keep exactly one dynamic shortcut.
                shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        // This info carries only the id, so it refers to the dynamic shortcut
                        // published above with the same id; that is why setDynamicShortcuts must
                        // run first.
                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, "shortcut1")
                                .build();
                        // The result intent is wrapped in a broadcast PendingIntent that the
                        // system sends once the shortcut has been pinned.
                        Intent shortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcutInfo);
                        PendingIntent successCallback = PendingIntent.getBroadcast(this, 0, shortcutCallbackIntent, 0);
                        shortcutManager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The legacy path builds the launch intent by class name, then packs it with a
                // label and an icon resource into an install-shortcut broadcast for the launcher.
                Intent shortCutAction = new Intent(Intent.ACTION_VIEW);
                shortCutAction.setClassName(this, ShortCutBoosterActivity.class.getName());
                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutAction);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.boost_sound));
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_shortcut));
                addIntent.putExtra("duplicate", false);
                addIntent.setFlags(652145);
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above, so these calls act on it.
        getSupportActionBar().setTitle(R.string.action_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        resumeSwitch = findViewById(R.id.swResumeSetting);
        pauseSwitch = findViewById(R.id.swPauseSetting);
        resumeCallSwitch = findViewById(R.id.swResumeCallSetting);
        pauseCallSwitch = findViewById(R.id.swPauseCallSetting);
        notificationSwitch = findViewById(R.id.swNotificationSetting);
        reminderSwitch = findViewById(R.id.swReminderSetting);
        shortcutLayout = findViewById(R.id.lnShortcutSetting);
        shortcutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears after createShortcut returns, whichever branch ran, because
                // that method catches its own exceptions.
                createShortcut();
                Toast.makeText(SettingActivity.this, getString(R.string.created_shortcut), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads each flag and sets the matching switch, then attaches the write-back listeners.
     */
    private void initSwitches() {
        // Checked states are set before any listener is attached, so these setChecked calls do not
        // write the same values back to AppPrefs.
        if (AppPrefs.isPauseOnUnplug(this)) {
            pauseSwitch.setChecked(true);
        } else {
            pauseSwitch.setChecked(false);
        }
        if (AppPrefs.isPlayOnPlug(this)) {
            resumeSwitch.setChecked(true);
        } else {
            resumeSwitch.setChecked(false);
        }
        if (AppPrefs.isPauseOnCall(this)) {
            pauseCallSwitch.setChecked(true);
        } else {
            pauseCallSwitch.setChecked(false);
        }
        if (AppPrefs.isResumeAfterCall(this)) {
            resumeCallSwitch.setChecked(true);
        } else {
            resumeCallSwitch.setChecked(false);
        }
        if (AppPrefs.isNotificationEnabled(this)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        if (AppPrefs.isReminderEnabled(this)) {
            reminderSwitch.setChecked(true);
        } else {
            reminderSwitch.setChecked(false);
        }
        // From here on, each user toggle is saved at once with the new checked state; the pause
        // switch is read through isPauseOnUnplug and saved through setPauseEnabled.
        pauseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setPauseEnabled(SettingActivity.this, isChecked);
            }
        });
        // The resume switch is read through isPlayOnPlug and saved through setResumeEnabled.
        resumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setResumeEnabled(SettingActivity.this, isChecked);
            }
        });
        pauseCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setPauseCallEnabled(SettingActivity.this, isChecked);
            }
        });
        resumeCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setResumeCallEnabled(SettingActivity.this, isChecked);
            }
        });
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setNotificationEnabled(SettingActivity.this, isChecked);
            }
        });
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setReminderEnabled(SettingActivity.this, isChecked);
            }
        });
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes this screen; every item is
     * still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
