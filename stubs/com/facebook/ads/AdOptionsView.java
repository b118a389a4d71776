// Stand-in for the Facebook Audience Network SDK: the AdChoices view, an empty layout here.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, ViewGroup adLayout) {
        // Ignores nativeAd and adLayout, so no AdChoices icon appears.
        super(context);
    }
}
