// Stand-in for the Unity Ads SDK: no ad server here; initializing reports an error and no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    /**
     * No constants, unlike the SDK's ERROR, SKIPPED and COMPLETED.
     */
    public enum FinishState {
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener, boolean testMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No ad server");
            }
        });
    }

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady() {
        return false;
    }

    /**
     * Shows nothing and fires no callback.
     */
    public static void show(Activity activity, String placementId) {
    }
}
