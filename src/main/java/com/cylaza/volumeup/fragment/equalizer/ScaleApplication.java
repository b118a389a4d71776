/*
 * Keeps screen-derived scale values for a 640x960 reference frame in a static instance. The
 * constructor records the instance, and getInstance creates one on demand if none was recorded.
 * initScale must run before scaleValue, because scale starts at 0 and every scaled value would be
 * 0.
 */
package com.cylaza.volumeup.fragment.equalizer;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScaleApplication extends Application {

    public float scale=0;
    public int frameWidth=0;
    public int frameHeight=0;
    public int screenWidth=0;
    public int screenHeight=0;
    public int offsetX=0;
    public int offsetY=0;

    // singleton instance
    private static ScaleApplication instance;

    public ScaleApplication() {
        instance = this;
    }

    // singleton accessor
    public static ScaleApplication getInstance() {
        if (instance == null) {
            synchronized(ScaleApplication.class) {
                if (instance == null) {
                    instance = new ScaleApplication();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public static void logDebug(String type, String msg) {

        Log.d(type, msg);
    }

    public void initScale(Activity act) {

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // A 1080-pixel-wide screen gives scale 1.6875 and a frame of 1080x1620; offsetX is always
        // 0 because the frame width equals the screen width.
        scale = (float)screenWidth/640;
        frameWidth = screenWidth;
        frameHeight = (int)(scale*960);
        offsetY = 0;
        offsetX = (screenWidth-frameWidth)/2;
        ScaleApplication.logDebug("Singleton", "InitGUIFrame: frame:"+frameWidth+"x"+frameHeight+" Scale:"+scale);
    }

    /**
     * Rounds half up for non-negative values: 10 at scale 1.6875 is 16.875 and becomes 17.
     */
    public int scaleValue(int value) {
        float result = ((float)value*scale);
        if(result - (int)result>=0.5)
        {
            return (int)result+1;
        }else
        {
            return (int)result;
        }
    }

}
