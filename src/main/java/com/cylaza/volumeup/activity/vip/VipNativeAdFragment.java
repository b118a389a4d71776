package com.cylaza.volumeup.activity.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppUtils;

public class VipNativeAdFragment extends androidx.fragment.app.Fragment {

    public static boolean nativeAdShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_2_native, container, false);
        try {

            TextView tv1, tv2;

            tv1 = (TextView) view.findViewById(R.id.tvTitleVip);
            tv2 = (TextView) view.findViewById(R.id.tvContentVip);

            tv1.setTypeface(AppUtils.getTypeface((Context) getActivity(), 2));
            tv2.setTypeface(AppUtils.getTypeface((Context) getActivity(), 1));

            nativeAdShown = true;

            AdLoaders.loadAdMobUnified(R.layout.native_gg_vip, (LinearLayout) view.findViewById(R.id.lnNative), getActivity(), true, true);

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
