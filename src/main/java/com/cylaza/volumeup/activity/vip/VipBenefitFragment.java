/*
 * Inflates the shared fragment_vip2 layout and fills it with the first benefit's icon, title and
 * text; VipActivity adds it right after the text page or the ad page. bindViews must run first,
 * because bindContent writes into the view fields it sets.
 */
package com.cylaza.volumeup.activity.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppUtils;

public class VipBenefitFragment extends androidx.fragment.app.Fragment {

    ImageView iconView;
    TextView titleView, contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vip2, container, false);
        bindViews(view);
        bindContent();

        return view;
    }

    private void bindContent(){
        iconView.setImageResource(R.drawable.ic_vip_2);
        titleView.setText(getString(R.string.vip_title_1));
        contentView.setText(getString(R.string.vip_content_1));
    }

    /**
     * Looks up the three views inside this fragment's own inflated view, then styles the title and
     * content with the host activity as the typeface context.
     */
    private void bindViews(View view){
        iconView = view.findViewById(R.id.imgIconVip);
        titleView = view.findViewById(R.id.tvTitleVip);
        contentView = view.findViewById(R.id.tvContentVip);

        titleView.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        contentView.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    }

}
