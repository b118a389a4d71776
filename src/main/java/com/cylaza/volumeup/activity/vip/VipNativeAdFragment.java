/*
 * Pager page that requests a native AdMob ad into its lnNative container, shown with styled title
 * and content text. It reports its presence through the static nativeAdShown flag, which is set
 * when its view is built and cleared in onDestroy. VipActivity reads that flag three seconds after
 * setup to decide whether to jump to this page.
 */
package com.cylaza.volumeup.activity.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppUtils;

public class VipNativeAdFragment extends androidx.fragment.app.Fragment {

    /**
     * Static, so it is shared across instances and outlives any single one; whichever instance was
     * created or destroyed last decides its value.
     */
    public static boolean nativeAdShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_2_native, container, false);
        try {

            TextView titleView, contentView;

            titleView = view.findViewById(R.id.tvTitleVip);
            contentView = view.findViewById(R.id.tvContentVip);

            titleView.setTypeface(AppUtils.getTypeface(getActivity(), 2));
            contentView.setTypeface(AppUtils.getTypeface(getActivity(), 1));

            // Set before the ad load is requested, so it means the page exists, not that an ad
            // arrived; an exception earlier in the try leaves it unchanged.
            nativeAdShown = true;

            AdLoaders.loadAdMobUnified(R.layout.native_gg_vip, view.findViewById(R.id.lnNative), getActivity(), true, true);

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nativeAdShown = false;
    }
}
