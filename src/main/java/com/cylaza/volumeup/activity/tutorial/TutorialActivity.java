/*
 * Shows a six-page swipeable tutorial in a fullscreen activity, with a tab strip tied to the pager
 * and a button that steps forward and closes the activity from the last page. On the first run, as
 * recorded through AppPrefs, the activity is locked: back is ignored and no up arrow is shown, so
 * the user has to step through to the end. The tab selection listener is the one place that syncs
 * currentPage and the button's look, whether the page changed by swipe, tab tap or the button.
 */
package com.cylaza.volumeup.activity.tutorial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.adapter.FragmentTabPagerAdapter;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;
import com.google.android.material.tabs.TabLayout;

public class TutorialActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabPagerAdapter pagerAdapter;

    TextView nextButton;
    Toolbar toolbar;
    /**
     * True only when this launch was the first run; it is decided once in onCreate and read by the
     * back and action-bar handling.
     */
    boolean isLocked = false;
    /**
     * Index of the shown page, 0 to 5, where 5 is the last of the six pages added in setupViews.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tutorial);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        // The first-run flag is read and then cleared at once, so only this launch is locked and
        // later openings can be left with back or up.
        isLocked = AppPrefs.isFirstRun(this);
        if (isLocked) {
            AppPrefs.setFirstRun(this, false);
        }

        // load ad
        try {
            AdLoaders.loadBannerAd(findViewById(R.id.lnNative), TutorialActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setupViews runs first because it installs the toolbar as the support action bar that
        // configureActionBar then changes.
        setupViews();
        configureActionBar();
    }

    private void configureActionBar() {
        if (!isLocked) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.main_tutorial);
        toolbar.setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new TutorialPage1Fragment(), "");
        pagerAdapter.addFragment(new TutorialPage2Fragment(), "");
        pagerAdapter.addFragment(new TutorialPage3Fragment(), "");
        pagerAdapter.addFragment(new TutorialPage4Fragment(), "");
        pagerAdapter.addFragment(new TutorialPage5Fragment(), "");
        pagerAdapter.addFragment(new TutorialPage6Fragment(), "");

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        // A limit of 6 covers all five other pages, so no page is destroyed and rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(6);

        tabLayout.setupWithViewPager(viewPager);

        nextButton = findViewById(R.id.tvNextTutorial);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextPage();
            }
        });

        nextButton.setTypeface(AppUtils.getTypeface(this, 2));

        // Added after setupWithViewPager, so it reacts only to later selection changes; index 5
        // switches the button to the closing text and style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPage = tab.getPosition();
                if (currentPage == 5) {
                    nextButton.setText(R.string.tutorial_letgo);
                    nextButton.setBackgroundResource(R.drawable.button_vip_3);
                } else {
                    nextButton.setText(R.string.next);
                    nextButton.setBackgroundResource(R.drawable.button_vip_2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!isLocked) {
            super.onBackPressed();
        }
    }

    private void goToNextPage() {
        // On pages 0 to 4 this moves one page on with a smooth scroll, for example 2 to 3, after
        // which the tab listener sets currentPage to 3 again; on page 5 the activity closes.
        if (currentPage != 5) {
            currentPage = currentPage + 1;
            viewPager.setCurrentItem(currentPage, true);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home item is the up arrow, which is enabled only when not locked; it closes the
        // tutorial instead of navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
