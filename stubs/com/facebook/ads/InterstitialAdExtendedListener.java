// Stand-in for the Facebook Audience Network SDK: the interstitial callbacks; only onError is ever called here.
package com.facebook.ads;

public interface InterstitialAdExtendedListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialActivityDestroyed();
}
