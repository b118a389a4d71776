/*
 * Static helpers used across the app: typeface and status-bar tweaks, a connectivity check, the
 * app's own version, and intents that open email, the share sheet or the store page. The store
 * helpers try a market: URI first and fall back to the https store page when no activity handles
 * it. The rating handlers build on these, sending low ratings to the feedback mail and high ones
 * to the store. The rest reads one key from the stored config JSON, loads music rows from
 * MediaStore as Song objects, and converts between playback milliseconds, mm:ss text and 0–100
 * progress.
 */
package com.cylaza.volumeup.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.model.Song;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final String FEEDBACK_EMAIL = "feedback@example.com";
    private static final String STORE_APP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_DEVELOPER_URL = "https://play.google.com/store/search?q=pub:";

    /**
     * Maps an int code to a typeface: 2 gives bold, 3 gives sans-serif italic, and every other
     * value, including 0 and 1, gives the default face.
     */
    public static Typeface getTypeface(Context context, int type) {
        switch (type) {
            case 2:
                return Typeface.DEFAULT_BOLD;
            case 3:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
            default:
                return Typeface.DEFAULT;
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Returns false when there is no active network and also when one exists but is not yet
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only writes a debug log line such as "event: open_main" under the AppUtils tag; nothing else
     * is recorded.
     */
    public static void logEvent(Context context, String name) {
        Log.d(TAG, "event: " + name);
    }

    /**
     * Reads the versionName of this app's own package. On NameNotFoundException it prints the
     * trace and returns an empty string, so callers such as sendFeedback still get a string to
     * append.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The subject is the
        // app name, a space and the version, for example "<app name> 1.0".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + getAppVersion(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is the https store URL followed by this package name, so it ends with
        // "id=<package>".
        intent.putExtra(Intent.EXTRA_TEXT, STORE_APP_URL + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void openDeveloperPage(Context context, String developerName) {
        try {
            // The market: scheme is tried first. If no app handles it, the
            // ActivityNotFoundException falls through to the web search URL with the same
            // publisher name.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + developerName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DEVELOPER_URL + developerName)));
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        try {
            // Same fallback order as openDeveloperPage: the market: details URI first, then the
            // https store page for the same package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URL + packageName)));
        }
    }

    public static void handleLowRating(Context context) {
        // A low rating leads to the feedback mail rather than the store page.
        sendFeedback(context);
    }

    public static void handleHighRating(Context context, String packageName) {
        openPlayStore(context, packageName);
    }

    public static String getConfigValue(Context context, String key) {
        try {
            // optString returns "" when the key is missing. A stored value that is not a JSON
            // object, such as the plain "false" default, throws JSONException and also yields "".
            return new JSONObject(AppPrefs.getVipConfig(context)).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static ArrayList<Song> getAllSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // The order of this projection fixes the column indexes read below: 0 is title, 1 is
        // artist and 2 is the file path.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        // Only rows flagged IS_MUSIC are returned, sorted by title ascending.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor from the resolver gives an empty list rather than null.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Columns are read by position, so the indexes depend on the projection order above.
            songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return songs;
    }

    public static String formatTime(long millis) {
        // Integer division drops partial seconds. For example, 125,999 ms becomes 125 s and prints
        // "02:05". Hours are not split out, so 6,000 s prints "100:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getProgressPercentage(long position, long duration) {
        // Uses floating-point math and then truncates. For example, position 30,000 and duration
        // 120,000 give 25.
        return (int) (position * 100.0 / duration);
    }

    public static int progressToTimer(int progress, int duration) {
        // The inverse of getProgressPercentage: progress 25 of a 120,000 ms duration gives 30,000
        // ms, truncated to an int.
        return (int) (progress / 100.0 * duration);
    }
}
