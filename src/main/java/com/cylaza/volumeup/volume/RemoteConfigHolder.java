/*
 * Lazily creates one holder around the FirebaseRemoteConfig instance and registers in-app
 * defaults, so lookups have values before any fetch completes. Splash copies the three defaults
 * into preferences, which MainJobsTest reads back as "false false 50".
 */
package com.cylaza.volumeup.volume;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigHolder {

    private static RemoteConfigHolder instance;
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigHolder() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("config_vip", "false");
        defaults.put("config_moregame", "false");
        defaults.put("config_gg_fb", 50L);
        remoteConfig.setDefaults(defaults);
    }

    public static RemoteConfigHolder getInstance() {
        // The instance is created on the first call and reused on every later call.
        if (instance == null) {
            instance = new RemoteConfigHolder();
        }
        return instance;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }
}
