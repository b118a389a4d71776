/*
 * Loads AdMob and Audience Network banner and native ads into a caller-supplied LinearLayout, and
 * does nothing when AppPrefs reports the app as ad-free. Every loader except loadFbNativeBannerVip
 * hides the container first, then starts an asynchronous load. The container is filled and shown
 * only from the success callback, which replaces any views already in it. The native loaders form
 * a chain: when a first attempt fails, it calls the other network with its fallback flag set, and
 * that second loader stops on failure, so one call makes at most two requests. AdMob requests
 * follow the consent SDK's state, adding createNpaExtras when personalization is not allowed.
 */
package com.cylaza.volumeup.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.cylaza.volumeup.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdLoaders {
    //com.google.android.gms.ads
    public static void loadBannerAd(final LinearLayout linearLayout, final Activity activity) {
        // Shows a standard AdMob banner. The container stays hidden until the ad loads and is
        // hidden again if the load fails. Exceptions are printed and swallowed, so a failed setup
        // leaves the container hidden.
        try {
            // Hiding first means an ad left in the container from an earlier call is not shown
            // while the new request is pending.
            linearLayout.setVisibility(View.GONE);
            if (!AppPrefs.isAdFree(activity)) {// nếu k là ứng dụng trả phí
                try {
                    AdView adView = new AdView(activity);
                    adView.setAdSize(AdSize.BANNER);
                    // The ad unit id comes from the BANNER_G string resource.
                    adView.setAdUnitId(activity.getString(R.string.BANNER_G));
                    AdRequest adRequest;
                    // quảng cáo không cá nhân hóa khi ở EEA và chưa đồng ý cá nhân hóa
                    if (ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) || !ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown())
                        adRequest = new AdRequest.Builder().build();
                    else
                        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdLoaders.createNpaExtras()).build();
                    // Example: a user in the EEA whose status is UNKNOWN fails both tests above,
                    // so the request carries the npa extras. A user known to be outside the EEA
                    // gets the plain request whatever the status.
                    adView.loadAd(adRequest);
                    // These callbacks drive visibility: failure keeps the container GONE, and
                    // success swaps the AdView in.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            linearLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            try {
                                super.onAdLoaded();
                                // Clearing first drops any earlier ad. It also detaches this same
                                // AdView if the callback runs again, since addView throws when a
                                // view already has a parent.
                                linearLayout.removeAllViews();
                                linearLayout.addView(adView);
                                linearLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ey) {
                                ey.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    //VIP
    // com.facebook.ads
    public static void loadFbNativeBannerVip(final LinearLayout linearLayout, final Activity activity, final boolean isSmall) {
        // Unlike loadFbNativeBanner, this leaves the container's visibility as it is until an ad
        // loads. Its onError only hides the container, so any fallback chain ends here.
        try {
            // The ad-free check is the only gate. When it is set, nothing is requested and the
            // container keeps whatever visibility it had.
            if (!AppPrefs.isAdFree(activity)) {
                // Uses the NATIVE_BANNER_FB placement, the same one loadFbNativeBanner uses, but
                // inflates the native_fb_vip layout instead.
                final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.NATIVE_BANNER_FB));
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // Inflating with attachToRoot false gives the layout the container's
                            // layout params but adds it only after every field is filled.
                            LinearLayout adLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.native_fb_vip, linearLayout, false);
                            MediaView mediaView = adLayout.findViewById(R.id.native_ad_icon);
                            TextView textView = adLayout.findViewById(R.id.native_ad_title);
                            TextView textView2 = adLayout.findViewById(R.id.native_ad_social_context);
                            Button button = adLayout.findViewById(R.id.native_ad_call_to_action);
                            textView.setText(nativeBannerAd.getAdvertiserName());
                            textView2.setText(nativeBannerAd.getAdSocialContext());
                            button.setText(nativeBannerAd.getAdCallToAction());
                            int visibility;
                            // INVISIBLE rather than GONE keeps the button's space, so the rest of
                            // the row does not shift when an ad has no call to action.
                            if (nativeBannerAd.hasCallToAction()) visibility = View.VISIBLE;
                            else visibility = View.INVISIBLE;
                            button.setVisibility(visibility);
                            LinearLayout linearLayout2 = adLayout.findViewById(R.id.ad_choices_container);
                            // The AdOptionsView draws the network's ad-choices control. Its holder
                            // is cleared and the control is put at index 0.
                            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, null);
                            linearLayout2.removeAllViews();
                            linearLayout2.addView(adOptionsView, 0);
                            // Only the title and the call-to-action button are registered as
                            // clickable views for the ad.
                            ArrayList arrayList = new ArrayList();
                            arrayList.add(textView);
                            arrayList.add(button);
                            // The MediaView passed here is the icon slot, since the banner format
                            // has no main media area.
                            nativeBannerAd.registerViewForInteraction(adLayout, mediaView, arrayList);
                            linearLayout.removeAllViews();
                            linearLayout.addView(adLayout);
                            linearLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        linearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
                // MediaCacheFlag.ALL asks the SDK to prefetch all media assets as part of the
                // load.
                nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //com.facebook.ads
    public static void loadFbNativeLarge(final LinearLayout linearLayout, final Activity activity, final boolean isSmall, final boolean isFallback) {
        // Loads a full Audience Network native ad with a main media area. On error, a first
        // attempt (isFallback false) retries once with loadAdMobNative marked as a fallback, so a
        // second failure stops there.
        try {
            linearLayout.setVisibility(View.GONE);
            if (!AppPrefs.isAdFree(activity)) {
                final NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.NATIVE_L_FB));
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            LinearLayout adLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.native_fb_large, linearLayout, false);
                            MediaView mediaView = adLayout.findViewById(R.id.native_ad_icon);
                            TextView textView = adLayout.findViewById(R.id.native_ad_title);
                            // Two MediaViews: native_ad_media holds the main media and
                            // native_ad_icon the icon. The registration call below takes them in
                            // that order.
                            MediaView mediaView2 = adLayout.findViewById(R.id.native_ad_media);
                            TextView tv1 = adLayout.findViewById(R.id.native_ad_social_context);
                            Button button = adLayout.findViewById(R.id.native_ad_call_to_action);
                            textView.setText(nativeAd.getAdvertiserName());
                            tv1.setText(nativeAd.getAdSocialContext());
                            button.setText(nativeAd.getAdCallToAction());
                            button.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            LinearLayout linearLayout2 = adLayout.findViewById(R.id.ad_choices_container);
                            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, null);
                            linearLayout2.removeAllViews();
                            linearLayout2.addView(adOptionsView, 0);
                            ArrayList arrayList = new ArrayList();
                            arrayList.add(textView);
                            arrayList.add(button);
                            // As in the banner loaders, only the title and button are passed as
                            // clickable views.
                            nativeAd.registerViewForInteraction(adLayout, mediaView2, mediaView, arrayList);
                            linearLayout.removeAllViews();
                            linearLayout.addView(adLayout);
                            linearLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Hiding before the fallback keeps a failed slot from showing while the
                        // AdMob request is pending.
                        linearLayout.setVisibility(View.GONE);
                        //isFallback vi tri call, true neu la tu loi thay the, false la load native bth
                        if (!isFallback) {
                            // isSmall is passed through so the AdMob ad is trimmed the same way.
                            // isFallback true makes a failure there end the chain instead of
                            // coming back here.
                            loadAdMobNative(linearLayout, activity, isSmall, true);
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
                nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //com.facebook.ads
    public static void loadFbNativeBanner(final LinearLayout linearLayout, final Activity activity, final boolean isSmall, final boolean isFallback) {
        // Same flow as loadFbNativeLarge, but with the smaller native banner format and the
        // native_fb_banner layout. loadRandomNativeAd and loadAdMobNative pick it when isSmall is
        // true.
        try {
            linearLayout.setVisibility(View.GONE);
            if (!AppPrefs.isAdFree(activity)) {
                final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.NATIVE_BANNER_FB));
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            LinearLayout adLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.native_fb_banner, linearLayout, false);
                            MediaView mediaView = adLayout.findViewById(R.id.native_ad_icon);
                            TextView textView = adLayout.findViewById(R.id.native_ad_title);
                            TextView textView2 = adLayout.findViewById(R.id.native_ad_social_context);
                            Button button = adLayout.findViewById(R.id.native_ad_call_to_action);
                            textView.setText(nativeBannerAd.getAdvertiserName());
                            textView2.setText(nativeBannerAd.getAdSocialContext());
                            button.setText(nativeBannerAd.getAdCallToAction());
                            // Same INVISIBLE rule as in loadFbNativeBannerVip, written as a
                            // conditional expression.
                            button.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            LinearLayout linearLayout2 = adLayout.findViewById(R.id.ad_choices_container);
                            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, null);
                            linearLayout2.removeAllViews();
                            linearLayout2.addView(adOptionsView, 0);
                            ArrayList arrayList = new ArrayList();
                            arrayList.add(textView);
                            arrayList.add(button);
                            nativeBannerAd.registerViewForInteraction(adLayout, mediaView, arrayList);
                            linearLayout.removeAllViews();
                            linearLayout.addView(adLayout);
                            linearLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        linearLayout.setVisibility(View.GONE);
                        if (!isFallback) {
                            // Example: loadRandomNativeAd with isSmall true calls this with
                            // isFallback false. If it errors, loadAdMobNative runs with isFallback
                            // true, and if that also fails, it does not call back into the
                            // Audience Network.
                            loadAdMobNative(linearLayout, activity, isSmall, true);
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
                nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadAdMobNative, but the caller supplies the layout resource. Its root must be a
     * UnifiedNativeAdView, because the inflated view is cast to that type. With fallbackToFacebook
     * set, a failed load hands the slot to loadFbNativeBannerVip.
     */
    public static void loadAdMobUnified(final int layout, final LinearLayout linearLayout, final Activity activity, final boolean isSmall, final boolean fallbackToFacebook) {
        try {
            linearLayout.setVisibility(View.GONE);
            if (!AppPrefs.isAdFree(activity)) {
                // Uses the same NATIVE_L_G unit as loadAdMobNative.
                AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.NATIVE_L_G));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            // Inflating with a null parent means the root's layout_* attributes
                            // from the XML are not applied; the container's defaults apply when it
                            // is added.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(layout, null);
                            populateUnifiedAd(unifiedNativeAd, adView, isSmall);
                            linearLayout.removeAllViews();
                            linearLayout.addView(adView);
                            linearLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Video assets start muted.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                com.google.android.gms.ads.formats.NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(adOptions);
                // The request built at the end follows the same consent rule as loadBannerAd,
                // except that the personalized branch also registers a test device id.
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Without the flag, a failed load simply leaves the slot hidden.
                        if (!fallbackToFacebook) linearLayout.setVisibility(View.GONE);
                        else {
                            // The container becomes visible here, before the Audience Network ad
                            // arrives; loadFbNativeBannerVip hides it again if that load fails.
                            linearLayout.setVisibility(View.VISIBLE);
                            loadFbNativeBannerVip(linearLayout, activity, isSmall);
                        }
                    }
                }).build().loadAd(ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) || !ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown() ? new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build() : new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdLoaders.createNpaExtras()).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an AdMob unified native ad into the fixed native_gg layout. On a first attempt
     * (isFallback false), failure falls back to loadFbNativeBanner when isSmall is true and to
     * loadFbNativeLarge otherwise. It passes isFallback true, so that loader will not call back
     * here.
     */
    public static void loadAdMobNative(final LinearLayout linearLayout, final Activity activity, final boolean isSmall, final boolean isFallback) {
        try {
            linearLayout.setVisibility(View.GONE);
            if (!AppPrefs.isAdFree(activity)) {
                AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.NATIVE_L_G));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_gg, null);
                            // populateUnifiedAd binds the assets and, when isSmall is true, hides
                            // the image and media views.
                            populateUnifiedAd(unifiedNativeAd, adView, isSmall);
                            // Clearing first leaves exactly one ad in the container.
                            linearLayout.removeAllViews();
                            linearLayout.addView(adView);
                            linearLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                com.google.android.gms.ads.formats.NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(adOptions);
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Hidden before the fallback starts, since the Audience Network loaders
                        // only show the container once their own ad arrives.
                        linearLayout.setVisibility(View.GONE);
                        if (!isFallback) {
                            if (isSmall) loadFbNativeBanner(linearLayout, activity, isSmall, true);
                            else loadFbNativeLarge(linearLayout, activity, isSmall, true);
                        }
                    }
                }).build().loadAd(ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) || !ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown() ? new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build() : new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdLoaders.createNpaExtras()).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a native slot: picks the starting network at random. Each branch passes
     * isFallback false, so its failure tries the other network once.
     */
    public static void loadRandomNativeAd(final LinearLayout linearLayout, final Activity activity, final boolean isSmall) {
        try {
            // chọn AdMob theo tỉ lệ phần trăm cấu hình, còn lại dùng Facebook
            if (new Random().nextInt(100) < AppPrefs.getAdMobPercent(activity)) {
                AdLoaders.loadAdMobNative(linearLayout, activity, isSmall, false);
            } else {
                // On the Audience Network side, isSmall selects the native banner format;
                // otherwise the large native format is used.
                if (isSmall)
                    AdLoaders.loadFbNativeBanner(linearLayout, activity, isSmall, false);
                else
                    AdLoaders.loadFbNativeLarge(linearLayout, activity, isSmall, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the ad's assets to the view. Each field is filled in its own try, so a missing view or
     * a failed cast skips only that field.
     */
    private static void populateUnifiedAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView, boolean isSmall) {
        // Any exception outside the per-field blocks skips the rest of the method, including the
        // setNativeAd call at the end.
        try {
            VideoController videoController = unifiedNativeAd.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            // Each asset view is looked up by its appinstall_* id and registered on adView. The
            // fill steps below read the views back through these getters.
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            // Headline, body, call to action and icon share one try, so a failure on an earlier
            // one skips the later ones in this block.
            try {
                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                // An ad without an icon hides the icon view instead of leaving an empty slot.
                if (unifiedNativeAd.getIcon() == null) adView.getIconView().setVisibility(View.GONE);
                else {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The media view is registered only when the ad has video. Otherwise the first image
            // is shown in the ImageView.
            com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.appinstall_media);
            adView.setImageView(adView.findViewById(R.id.appinstall_image));
            // Example: an ad with video gets the MediaView and a hidden ImageView. An ad with two
            // images and no video hides the MediaView and shows images.get(0).
            if (videoController.hasVideoContent()) {
                try {
                    adView.setMediaView(mediaView);
                    adView.getImageView().setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mediaView.setVisibility(View.GONE);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = unifiedNativeAd.getImages();
                    // A null or empty image list hides the image view, so no blank image area is
                    // left.
                    if (images != null && images.size() > 0) {
                        adView.getImageView().setVisibility(View.VISIBLE);
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else adView.getImageView().setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Small layouts drop both the image and media views after the branch above, whichever
            // one it chose.
            if (isSmall) {
                try {
                    adView.getImageView().setVisibility(View.GONE);
                    mediaView.setVisibility(View.GONE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            try {
                // Price, store and star rating each get their own try, so a failure on one leaves
                // the others filled.
                if (unifiedNativeAd.getPrice() == null)
                    adView.getPriceView().setVisibility(View.GONE);
                else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (unifiedNativeAd.getStore() == null)
                    adView.getStoreView().setVisibility(View.GONE);
                else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The rating arrives as a Double and is set with floatValue before the bar is made
                // visible.
                if (unifiedNativeAd.getStarRating() == null)
                    adView.getStarRatingView().setVisibility(View.GONE);
                else {
                    ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ad is attached last, after every asset view is registered and filled.
            adView.setNativeAd(unifiedNativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Bundle on each call, holding npa set to 1, which AdMob reads as a request for
     * non-personalized ads.
     */
    public static Bundle createNpaExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return bundle;
    }
}
