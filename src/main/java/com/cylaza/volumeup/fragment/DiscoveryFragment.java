/*
 * Builds the discovery screen: onCreateView fills the native ad slot, then bindViews sets fonts,
 * wires the upgrade link to VipActivity, fills the more-games row through loadMoreGames and
 * registers a receiver for update_fragment broadcasts. The more-games data is a JSON array read
 * from AppPrefs each time loadMoreGames runs. A broadcast with id 3 triggers another parse only
 * while the section is hidden, so JSON saved later can still make it appear. onDestroyView
 * unregisters the receiver that the current view registered.
 */
package com.cylaza.volumeup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.moregame.MoreGameAdapter;
import com.cylaza.volumeup.activity.moregame.MoreGameItem;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an upgrade link and a horizontal list of more-game entries built from JSON stored in
 * AppPrefs.
 */
public class DiscoveryFragment extends Fragment {

    TextView upgradeText, moreGameText;
    RecyclerView moreGameList;
    LinearLayout moreGameLayout;
    MoreGameAdapter moreGameAdapter;
    ArrayList<MoreGameItem> moreGames;
    View rootView;
    /**
     * Created and registered in bindViews for each new view, and unregistered in onDestroyView.
     */
    BroadcastReceiver updateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        try {
            LinearLayout layout = rootView.findViewById(R.id.lnNative);
            // The ad slot is filled before bindViews; a failure is printed and the rest of the
            // view is still set up.
            AdLoaders.loadRandomNativeAd(layout, getActivity(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View view) {
        upgradeText = view
                .findViewById(R.id.tvUpgradeNowMain);
        TextView vipTitle = view.findViewById(R.id.tv1);
        TextView vipContent = view.findViewById(R.id.tv2);
        LinearLayout bg = view.findViewById(R.id.bg);
        // Consumes clicks on the background
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        vipTitle.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        vipContent.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        upgradeText.setTypeface(AppUtils.getTypeface(getActivity(), 2));

        moreGameLayout = view.findViewById(R.id.lnMoregame);
        moreGameText = view.findViewById(R.id.tvMoreGame);
        moreGameText.setTypeface(AppUtils.getTypeface(getActivity(), 1));
        moreGameList = view.findViewById(R.id.rvListMoregame);
        // The row scrolls sideways in one line, and nested scrolling is turned off so it does not
        // join in its parent's scrolling.
        moreGameList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        moreGameList.setLayoutManager(manager);
        moreGameList.setNestedScrollingEnabled(false);
        loadMoreGames();
        upgradeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getActivity(), VipActivity.class);
                    // The extra is a boolean stored under the key id.
                    i.putExtra("id", true);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            updateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent.hasExtra("id")) {
                            if (intent.getIntExtra("id", 0) == 3) {
                                // Reloading only while hidden means a list already on screen is
                                // not rebuilt by each broadcast.
                                if (moreGameLayout.getVisibility() == View.GONE) {
                                    loadMoreGames();
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };
            IntentFilter filter = new IntentFilter(
                    "update_fragment");
            getActivity().registerReceiver(updateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The literal string false in AppPrefs marks missing data and hides the section without
     * parsing. Any other value is read again and parsed as a JSON array.
     */
    private void loadMoreGames() {
        try {
            if (AppPrefs.getMoreGamesJson(getActivity()).equals("false")) {
                moreGameLayout.setVisibility(View.GONE);
            } else {
                try {
                    moreGames = new ArrayList<>();
                    // Malformed JSON throws here and reaches the inner catch, which hides the
                    // section.
                    JSONArray jsonArray = new JSONArray(AppPrefs.getMoreGamesJson(getActivity()));
                    // An item's id is its array index. getString and getBoolean throw on a missing
                    // key, so one incomplete item aborts the whole load and hides the
                    // section.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject itemObject = jsonArray.getJSONObject(j);
                        MoreGameItem moreGameItem = new MoreGameItem();
                        moreGameItem.setId(j);
                        moreGameItem.setTitle(itemObject.getString("name"));
                        moreGameItem.setIconUrl(itemObject.getString("pathImage"));
                        moreGameItem.setTargetUrl(itemObject.getString("packageName"));
                        moreGameItem.setInstallText(itemObject.getString("stateInstall"));
                        moreGameItem.setAvailable(itemObject.getBoolean("isLive"));
                        moreGames.add(moreGameItem);
                    }
                    // An empty array hides the section and leaves any earlier adapter attached but
                    // out of sight.
                    if (moreGames != null && moreGames.size() > 0) {
                        moreGameAdapter = new MoreGameAdapter(moreGames, getActivity(), false);
                        moreGameList.setAdapter(moreGameAdapter);
                        moreGameLayout.setVisibility(View.VISIBLE);

                    } else {
                        moreGameLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    moreGameLayout.setVisibility(View.GONE);
                }

            }
            // Set after either branch, even when the section is hidden; each reload replaces the
            // listener.
            moreGameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.openDeveloperPage(getActivity(), getString(R.string.PLAY_STORE_DEV_NAME));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered with each new view, so it goes with the view. updateReceiver is assigned
        // before registration, so if registration failed, unregistering throws here and the catch
        // absorbs it.
        try {
            if (updateReceiver != null) {
                getActivity().unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
