/*
 * Feeds the mode spinner: each row is inflated from item_mode_spinner_control and shows the name
 * and icon of the ModeItem at that position, while the row count follows the size of the list
 * given to the constructor.
 */
package com.cylaza.volumeup.fragment.sound;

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

public class ModeSpinnerAdapter extends BaseAdapter {
    ArrayList<ModeItem> modeItems;
    Context context;

    public ModeSpinnerAdapter(Context context, ArrayList<ModeItem> modeItems) {

        this.context = context;
        this.modeItems = modeItems;
    }

    @Override
    public int getCount() {
        return modeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds a fresh row on every call instead of reusing convertView, gives the label typeface
     * style 1 from AppUtils, and reads the item straight by position, so position has to be below
     * getCount().
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.item_mode_spinner_control, null);
        final TextView tvItemModeEqualizer = root.findViewById(R.id.tvModeItemModeEqualizer);
        final ImageView imgIconItemModeEqualizer = root.findViewById(R.id.imgIconItemModeEqualizer);
        tvItemModeEqualizer.setTypeface(AppUtils.getTypeface(context, 1));
        tvItemModeEqualizer.setText(modeItems.get(position).getName());
        imgIconItemModeEqualizer.setImageResource(modeItems.get(position).getIcon());
        return root;
    }
}
