/*
 * Starts VolumeSer unless its static isRunning flag shows it is already up; any exception from
 * startService is printed and dropped.
 */
package com.cylaza.volumeup.volume;

import android.content.Context;
import android.content.Intent;

public class ConfigHelper {

    public static void startVolumeWork(Context context) {
        try {
            if (!VolumeSer.isRunning) {
                context.startService(new Intent(context, VolumeSer.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
