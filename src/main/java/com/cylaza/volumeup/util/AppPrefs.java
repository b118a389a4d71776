/*
 * Typed static getters and setters over one private SharedPreferences file, with one key per
 * setting. The settings cover VIP and purchase flags, remote config strings, startup flags,
 * playback and call behaviour, rating counters and audio effects. Every getter supplies its own
 * default for a missing key. Every setter goes through a helper that calls apply, so the next read
 * sees the new value at once while the disk write happens in the background.
 */
package com.cylaza.volumeup.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * A different file from ModeStore's mode_store, so the two never share keys.
     */
    private static final String PREFS_NAME = "volume_up_prefs";

    /**
     * These strings are the stored names, and renaming one leaves values already saved under the
     * old name unread.
     */
    private static final String KEY_VIP = "vip";
    private static final String KEY_VIP_TIME = "vip_time";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_AD_FREE = "ad_free";
    private static final String KEY_VIP_CONFIG = "vip_config";
    private static final String KEY_MORE_GAME_CONFIG = "more_game_config";
    private static final String KEY_ADMOB_PERCENT = "admob_percent";
    private static final String KEY_AUTO_CHECK_UPDATE = "auto_check_update";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_SHORTCUT_CREATED = "shortcut_created";
    private static final String KEY_PLAY_MODE = "play_mode";
    private static final String KEY_SAVED_VERSION = "saved_version";
    private static final String KEY_SAVED_SESSION = "saved_session";
    private static final String KEY_GEMS = "gems";
    private static final String KEY_RATING = "rating";
    private static final String KEY_RATE_COUNT = "rate_count";
    private static final String KEY_PAUSE_ON_UNPLUG = "pause_on_unplug";
    private static final String KEY_PLAY_ON_PLUG = "play_on_plug";
    private static final String KEY_PAUSE_ON_CALL = "pause_on_call";
    private static final String KEY_RESUME_AFTER_CALL = "resume_after_call";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_REMINDER = "reminder";
    private static final String KEY_EQUALIZER_ENABLED = "equalizer_enabled";
    private static final String KEY_EQUALIZER_MODE = "equalizer_mode";
    private static final String KEY_BASS_BOOST_ENABLED = "bass_boost_enabled";
    private static final String KEY_BASS_BOOST_STRENGTH = "bass_boost_strength";
    private static final String KEY_VIRTUALIZER_ENABLED = "virtualizer_enabled";
    private static final String KEY_VIRTUALIZER_STRENGTH = "virtualizer_strength";

    /**
     * Fetched on every call rather than cached, so any Context of this app yields the same file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own editor for one key, so two setters called back to back are two
     * separate writes.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * False when unset, so a fresh install is not VIP, and PermissionActivity routes on this.
     */
    public static boolean isVip(Context context) {
        return getPrefs(context).getBoolean(KEY_VIP, false);
    }

    public static void setVip(Context context, boolean value) {
        putBoolean(context, KEY_VIP, value);
    }

    /**
     * Written with putLong directly, and no getter for this key exists in this class.
     */
    public static void setVipTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_VIP_TIME, time).apply();
    }

    /**
     * Reads the subscribed key that setSubscribed writes.
     */
    public static boolean isPurchaseConfirmed(Context context) {
        return getPrefs(context).getBoolean(KEY_SUBSCRIBED, false);
    }

    public static void setSubscribed(Context context, boolean value) {
        putBoolean(context, KEY_SUBSCRIBED, value);
    }

    /**
     * Defaults to false, like the other purchase flags.
     */
    public static boolean isAdFree(Context context) {
        return getPrefs(context).getBoolean(KEY_AD_FREE, false);
    }

    public static void setAdFree(Context context, boolean value) {
        putBoolean(context, KEY_AD_FREE, value);
    }

    /**
     * An unset value reads as the text false rather than null.
     */
    public static String getVipConfig(Context context) {
        return getPrefs(context).getString(KEY_VIP_CONFIG, "false");
    }

    public static void setVipConfig(Context context, String value) {
        putString(context, KEY_VIP_CONFIG, value);
    }

    /**
     * Same default text, false, as getVipConfig, stored under more_game_config.
     */
    public static String getMoreGamesJson(Context context) {
        return getPrefs(context).getString(KEY_MORE_GAME_CONFIG, "false");
    }

    public static void setMoreGameConfig(Context context, String value) {
        putString(context, KEY_MORE_GAME_CONFIG, value);
    }

    /**
     * Defaults to 100 when unset, and setGgFbConfig is the only writer of this key.
     */
    public static int getAdMobPercent(Context context) {
        return getPrefs(context).getInt(KEY_ADMOB_PERCENT, 100);
    }

    public static void setGgFbConfig(Context context, int percent) {
        putInt(context, KEY_ADMOB_PERCENT, percent);
    }

    public static boolean isSnowfallEnabled(Context context) {
        return false;
    }

    public static boolean isAutoUpdateCheckEnabled(Context context) {
        // Reads true until setAutoCheckUpdate(false) is stored.
        return getPrefs(context).getBoolean(KEY_AUTO_CHECK_UPDATE, true);
    }

    public static void setAutoCheckUpdate(Context context, boolean value) {
        putBoolean(context, KEY_AUTO_CHECK_UPDATE, value);
    }

    /**
     * True until setFirstRun(false) is stored, so a fresh install or cleared data counts as a
     * first run.
     */
    public static boolean isFirstRun(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean value) {
        putBoolean(context, KEY_FIRST_RUN, value);
    }

    /**
     * False until setShortcutCreated(true) is stored.
     */
    public static boolean isShortcutCreated(Context context) {
        return getPrefs(context).getBoolean(KEY_SHORTCUT_CREATED, false);
    }

    public static void setShortcutCreated(Context context, boolean value) {
        putBoolean(context, KEY_SHORTCUT_CREATED, value);
    }

    /**
     * Returns play mode 0 until savePlayMode stores another value.
     */
    public static int getPlayMode(Context context) {
        return getPrefs(context).getInt(KEY_PLAY_MODE, 0);
    }

    public static void savePlayMode(Context context, int mode) {
        putInt(context, KEY_PLAY_MODE, mode);
    }

    /**
     * Empty when no version has been saved, so it differs from any non-empty version.
     */
    public static String getSavedVersion(Context context) {
        return getPrefs(context).getString(KEY_SAVED_VERSION, "");
    }

    public static void saveVersion(Context context, String version) {
        putString(context, KEY_SAVED_VERSION, version);
    }

    /**
     * Also defaults to an empty string.
     */
    public static String getSavedSession(Context context) {
        return getPrefs(context).getString(KEY_SAVED_SESSION, "");
    }

    public static void setSavedSession(Context context, String session) {
        putString(context, KEY_SAVED_SESSION, session);
    }

    /**
     * Gems and rating both start at 0 on a fresh install.
     */
    public static int getGems(Context context) {
        return getPrefs(context).getInt(KEY_GEMS, 0);
    }

    public static void setGems(Context context, int gems) {
        putInt(context, KEY_GEMS, gems);
    }

    public static int getRating(Context context) {
        return getPrefs(context).getInt(KEY_RATING, 0);
    }

    public static void setRating(Context context, int rating) {
        putInt(context, KEY_RATING, rating);
    }

    /**
     * RateAppActivity adds one to this count on every creation.
     */
    public static int getRateCount(Context context) {
        return getPrefs(context).getInt(KEY_RATE_COUNT, 0);
    }

    public static void setRateCount(Context context, int count) {
        putInt(context, KEY_RATE_COUNT, count);
    }

    /**
     * Pause on unplug and pause on call default to true, while play on plug and resume after call
     * default to false.
     */
    public static boolean isPauseOnUnplug(Context context) {
        return getPrefs(context).getBoolean(KEY_PAUSE_ON_UNPLUG, true);
    }

    /**
     * Writes the pause_on_unplug key that isPauseOnUnplug reads.
     */
    public static void setPauseEnabled(Context context, boolean value) {
        putBoolean(context, KEY_PAUSE_ON_UNPLUG, value);
    }

    public static boolean isPlayOnPlug(Context context) {
        return getPrefs(context).getBoolean(KEY_PLAY_ON_PLUG, false);
    }

    /**
     * Writes the play_on_plug key that isPlayOnPlug reads.
     */
    public static void setResumeEnabled(Context context, boolean value) {
        putBoolean(context, KEY_PLAY_ON_PLUG, value);
    }

    public static boolean isPauseOnCall(Context context) {
        return getPrefs(context).getBoolean(KEY_PAUSE_ON_CALL, true);
    }

    /**
     * Pairs with isPauseOnCall through the pause_on_call key.
     */
    public static void setPauseCallEnabled(Context context, boolean value) {
        putBoolean(context, KEY_PAUSE_ON_CALL, value);
    }

    public static boolean isResumeAfterCall(Context context) {
        return getPrefs(context).getBoolean(KEY_RESUME_AFTER_CALL, false);
    }

    /**
     * Pairs with isResumeAfterCall through the resume_after_call key.
     */
    public static void setResumeCallEnabled(Context context, boolean value) {
        putBoolean(context, KEY_RESUME_AFTER_CALL, value);
    }

    /**
     * Notification and reminder both default to on.
     */
    public static boolean isNotificationEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_NOTIFICATION, true);
    }

    public static void setNotificationEnabled(Context context, boolean value) {
        putBoolean(context, KEY_NOTIFICATION, value);
    }

    public static boolean isReminderEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_REMINDER, true);
    }

    public static void setReminderEnabled(Context context, boolean value) {
        putBoolean(context, KEY_REMINDER, value);
    }

    /**
     * All three audio effects default to off, with a stored strength or mode of 0.
     */
    public static boolean isEqualizerEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public static void setEqualizerEnabled(Context context, boolean value) {
        putBoolean(context, KEY_EQUALIZER_ENABLED, value);
    }

    public static int getEqualizerMode(Context context) {
        return getPrefs(context).getInt(KEY_EQUALIZER_MODE, 0);
    }

    public static void setEqualizerMode(Context context, int mode) {
        putInt(context, KEY_EQUALIZER_MODE, mode);
    }

    public static boolean isBassBoostEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_BASS_BOOST_ENABLED, false);
    }

    public static void setBassBoostEnabled(Context context, boolean value) {
        putBoolean(context, KEY_BASS_BOOST_ENABLED, value);
    }

    public static int getBassBoostStrength(Context context) {
        return getPrefs(context).getInt(KEY_BASS_BOOST_STRENGTH, 0);
    }

    /**
     * Stores the value as given, and nothing here limits it to a percentage range.
     */
    public static void setBassBoostStrength(Context context, int percent) {
        putInt(context, KEY_BASS_BOOST_STRENGTH, percent);
    }

    public static boolean isVirtualizerEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_VIRTUALIZER_ENABLED, false);
    }

    public static void setVirtualizerEnabled(Context context, boolean value) {
        putBoolean(context, KEY_VIRTUALIZER_ENABLED, value);
    }

    public static int getVirtualizerStrength(Context context) {
        return getPrefs(context).getInt(KEY_VIRTUALIZER_STRENGTH, 0);
    }

    /**
     * As with bass boost, the value is stored unchecked.
     */
    public static void setVirtualizerStrength(Context context, int percent) {
        putInt(context, KEY_VIRTUALIZER_STRENGTH, percent);
    }
}
