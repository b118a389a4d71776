/*
 * Keeps a runtime receiver for ACTION_SCREEN_ON alive for as long as the service lives. The
 * receiver is registered in onCreate and removed in onDestroy. The static isRunning flag mirrors
 * that lifetime, and ConfigHelper reads it to skip a second start.
 */
package com.cylaza.volumeup.volume;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.NotiAdsActivity;
import com.cylaza.volumeup.util.AppPrefs;

/**
 * While running, each screen-on shows the NotiAdsActivity prompt when reminders are on, the prompt
 * is not already showing and MainActivity is not alive.
 */
public class VolumeSer extends Service {

    /**
     * Set in onCreate and cleared in onDestroy. It is static so that ConfigHelper can check it
     * without binding to the service.
     */
    public static boolean isRunning = false;

    BroadcastReceiver screenOnReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // ACTION_SCREEN_ON is only delivered to receivers registered at runtime, so the receiver
        // is created here rather than declared in the manifest.
        screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The static flags in the condition below belong to other activities. Any
                // exception from the check or the start is printed and dropped, so a failure never
                // escapes onReceive.
                try {
                    if (AppPrefs.isReminderEnabled(context) && !NotiAdsActivity.isVisible && !MainActivity.activityAlive) {
                        Intent notiIntent = new Intent(context, NotiAdsActivity.class);
                        // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed to start an activity from it.
                        notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notiIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the receiver.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs in started mode.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // The null check covers a destroy that happens without the receiver having been created.
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }
    }
}
