/*
 * Binds a list of MoreGameItem entries to cards in a RecyclerView, choosing one of two item
 * layouts for the whole adapter when it is constructed. Each card shows the entry's title, install
 * text and icon; a tap opens the target in the Play Store for available entries and only shows the
 * install text as a toast for unavailable ones.
 */
package com.cylaza.volumeup.activity.moregame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

public class MoreGameAdapter extends RecyclerView.Adapter<MoreGameAdapter.MoreGameViewHolder> {

    /**
     * The caller's list is kept by reference, so changes the caller makes to it are seen by
     * getItemCount and by binding.
     */
    private ArrayList<MoreGameItem> items;
    private Activity activity;
    private boolean compactLayout = false;

    public MoreGameAdapter(ArrayList<MoreGameItem> items, Activity activity, boolean compactLayout) {
        this.items = items;
        this.activity = activity;
        this.compactLayout = compactLayout;
    }

    @Override
    public MoreGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // One flag picks the layout for every row; both layouts must contain the four view ids
        // that MoreGameViewHolder looks up.
        if (!compactLayout) {
            view = inflater.inflate(R.layout.item_moregame, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_moregame_2, parent, false);
        }
        return new MoreGameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreGameViewHolder holder, int position) {
        final MoreGameItem item = items.get(position);
        try {
            holder.title.setText(item.getTitle());
            holder.installText.setText(item.getInstallText());
            try {
                // The default icon is used as the placeholder while loading and again on error, so
                // a bad or null URL still leaves an icon; a Glide exception is printed and leaves
                // the text already bound.
                Glide.with(activity).load(item.getIconUrl())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_moregame_default)
                                .error(R.drawable.ic_moregame_default)).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is captured when the row is bound, so a recycled row uses the entry
                    // it was last bound to.
                    if (item.isAvailable()) {
                        AppUtils.openPlayStore(activity, item.getTargetUrl());
                    } else {
                        Toast.makeText(activity, item.getInstallText(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * An inner class rather than a static one, so it can use the adapter's activity to load the
     * typefaces.
     */
    public class MoreGameViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView installText;
        private ImageView image;
        private CardView card;

        public MoreGameViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cvItemMoreGame);
            image = itemView.findViewById(R.id.imgItemMoregame);
            title = itemView.findViewById(R.id.tvTitleItemMoreGame);
            installText = itemView.findViewById(R.id.tvInstallItemMoregame);
            installText.setTypeface(AppUtils.getTypeface(activity, 1));
            title.setTypeface(AppUtils.getTypeface(activity, 1));
        }
    }
}
