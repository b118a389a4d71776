/*
 * Inflates the fragment_vip1 text page, which VipActivity places first, or second when a promo
 * page comes first, and gives its five text views one typeface. The views are looked up in this
 * fragment's own layout, so they are separate from the tv1 to tv5 views that VipActivity styles in
 * its layout.
 */
package com.cylaza.volumeup.activity.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppUtils;

public class VipTextFragment extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip1, container, false);
        setupTypefaces(view);
        return view;
    }

    private void setupTypefaces(View view){
        TextView tv1, tv2, tv3, tv4, tv5;
        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        tv3 = view.findViewById(R.id.tv3);
        tv4 = view.findViewById(R.id.tv4);
        tv5 = view.findViewById(R.id.tv5);

        // Every line passes the same style argument, 1, unlike the mixed arguments VipActivity
        // uses for its own tv1 to tv5.
        tv1.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        tv2.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        tv3.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        tv4.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        tv5.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    }

}
