/*
 * Shows a promotion card whose price and date range come from AppUtils.getConfigValue under the
 * keys price, datefrom and dateto, formatted into string resources. Views are looked up and given
 * typefaces first, then filled with text.
 */
package com.cylaza.volumeup.activity.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppUtils;

public class VipPromoFragment extends Fragment {

    TextView titleView, priceView, dateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_promo, container, false);
        bindViews(view);
        // Must follow bindViews, because bindContent writes into the fields that bindViews sets.
        bindContent();
        return view;
    }

    private void bindContent() {
        priceView.setText(getString(R.string.vip_promo_price, AppUtils.getConfigValue(getActivity(), "price")));
        // The format string receives the start value first and the end value second.
        dateView.setText(getString(R.string.vip_promo_date,
                AppUtils.getConfigValue(getActivity(), "datefrom"),
                AppUtils.getConfigValue(getActivity(), "dateto")));
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tvTitlePromo);
        priceView = view.findViewById(R.id.tvPricePromo);
        dateView = view.findViewById(R.id.tvDatePromo);

        titleView.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        priceView.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        dateView.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    }
}
