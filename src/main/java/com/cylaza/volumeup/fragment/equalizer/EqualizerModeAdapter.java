/*
 * Feeds the equalizer mode spinner one item_spinner_equalizer row per ModeItem, showing the item's
 * name in the app typeface.
 */
package com.cylaza.volumeup.fragment.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.model.ModeItem;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

public class EqualizerModeAdapter extends BaseAdapter {

    Context context;
    ArrayList<ModeItem> modes;

    public EqualizerModeAdapter(Context context, ArrayList<ModeItem> modes) {
        super();
        this.context = context;
        this.modes = modes;

    }

    @Override
    public int getCount() {
        return modes.size();
    }

    /**
     * Items are not exposed through getItem or getItemId; the fragment works from the selected
     * position alone.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, with no reuse of convertView and no parent passed
        // to the inflater.
        View itemView = mInflater.inflate(R.layout.item_spinner_equalizer, null);

        TextView tv = itemView.findViewById(R.id.tvModeItemModeEqualizer);
        ImageView img = itemView.findViewById(R.id.imgIconItemModeEqualizer);

        tv.setTypeface(AppUtils.getTypeface(context, 1));

        tv.setText(modes.get(i).getName());
        return itemView;
    }
}
