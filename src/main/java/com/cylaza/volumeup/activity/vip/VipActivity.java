/*
 * Runs the VIP sales screen: a swipeable pager of promo, text, optional native ad and four benefit
 * pages, plus buttons for a one-time VIP purchase, a monthly subscription and a monthly pass paid
 * in gems. onCreate starts the billing processor and loads the promo flags from remote config
 * before it binds views and buttons, because both of those read the flags. Purchases go through
 * BillingProcessor. Its callbacks on this activity set billingReady, grant VIP in AppPrefs and
 * move on to MainActivity. The close button and the back key stay inactive for the first 1.5
 * seconds, and close, back and the gem purchase all leave through exitToMain.
 */
package com.cylaza.volumeup.activity.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.cylaza.volumeup.R;
import com.cylaza.volumeup.adapter.FragmentTabPagerAdapter;
import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.SplashActivity;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.jetradarmobile.snowfall.SnowfallView;
import com.jinqiu.view.scaleviewpager.ScaleViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class VipActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created and initialized in onCreate and released in onDestroy; purchase calls are made only
     * after onBillingInitialized sets billingReady.
     */
    private BillingProcessor billingProcessor;
    FragmentTabPagerAdapter pagerAdapter;
    Button vipButton, monthlyButton;
    LinearLayout gemsMonthLayout;
    TextView regularVipText;
    /**
     * Stays false until onBillingInitialized runs; while it is false, both purchase buttons show a
     * toast instead of calling the processor.
     */
    private boolean billingReady = false;
    private TabLayout tabLayout;
    /**
     * Gates onBackPressed; the delayed runnable in onCreate sets it true when it shows the close
     * button.
     */
    boolean closeEnabled = false;
    ImageView closeButton;
    ProgressDialog progressDialog;
    /**
     * Read from the boolean extra "id". When it is true, exitToMain just finishes and returns to
     * the caller instead of opening MainActivity.
     */
    boolean finishOnClose = false;
    SnowfallView snowfallView;

    SimpleDateFormat dateFormat;

    /**
     * These flags are static and recomputed by loadPromoDates on every onCreate; bindViews and
     * setupButtons read them, so they must be loaded first.
     */
    public static boolean promoActive;
    public static boolean promoUpcoming;

    /**
     * Set only when the promo is enabled in config, and compared against each other to decide
     * promoUpcoming.
     */
    public static long promoStartMillis;
    public static long currentMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vip);

        AppUtils.setStatusBarColor(this, R.color.status_bar);

        // In-app billing
        billingProcessor = BillingProcessor.newBillingProcessor(VipActivity.this, getString(R.string.BASE64), this);
        // The library reports completion by calling onBillingInitialized on the handler passed
        // above, which is this activity.
        billingProcessor.initialize();

        closeEnabled = false;

        snowfallView = findViewById(R.id.snowFallView);
        if (AppPrefs.isSnowfallEnabled(this)) {
            snowfallView.setVisibility(View.VISIBLE);
        } else {
            snowfallView.setVisibility(View.GONE);
        }

        // A missing extra, or one that is not a boolean, leaves finishOnClose false.
        try{
            if(getIntent().hasExtra("id")){
                finishOnClose = getIntent().getBooleanExtra("id", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Order matters here: the promo flags decide which pages bindViews adds and which price
        // setupButtons shows, and setupButtons uses the views that bindViews looks up.
        loadPromoDates();
        bindViews();
        setupButtons();

        // After 1500 ms the close button becomes visible and back presses start to work; until
        // then onBackPressed does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeEnabled = true;
                closeButton.setVisibility(View.VISIBLE);
            }
        },1500);
    }

    /**
     * Both flags are reset first, so any exception from reading config or parsing a date leaves
     * the promo off. The dates parse as midnight at the start of the day in the device time zone,
     * so the active window runs from the start of "datefrom" to the first instant of "dateto".
     * With "enable" equal to "true", a time between those two midnights gives promoActive true,
     * and a time before datefrom gives promoUpcoming true instead.
     */
    private void loadPromoDates(){
        promoActive = false;
        promoUpcoming = false;
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            long startMillis = dateFormat.parse(AppUtils.getConfigValue(this, "datefrom")).getTime();
            long endMillis = dateFormat.parse(AppUtils.getConfigValue(this, "dateto")).getTime();
            long nowMillis = System.currentTimeMillis();

            if (AppUtils.getConfigValue(this, "enable").equals("true") && nowMillis >= startMillis && nowMillis <= endMillis) {
                promoActive = true;
            } else {
                promoActive = false;
            }

            if (AppUtils.getConfigValue(this, "enable").equals("true")) {
                try {

                    promoStartMillis = dateFormat.parse(AppUtils.getConfigValue(this, "datefrom")).getTime();
                    currentMillis = System.currentTimeMillis();
                    // A start time equal to or later than now counts as upcoming; once the start
                    // has passed, the promo is not upcoming, whether it is still active or has
                    // ended.
                    if(promoStartMillis >= currentMillis){
                        promoUpcoming = true;
                    }else{
                        promoUpcoming = false;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupButtons() {

        try{
            if(getIntent().hasExtra("id")){
                finishOnClose = getIntent().getBooleanExtra("id", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // During an active promo, the VIP button shows the configured promo price and reveals the
        // regular-price text; otherwise it shows the default price resource and hides that text.
        if(promoActive) {
            vipButton.setText(getString(R.string.vip_2, AppUtils.getConfigValue(this, "price")));
            regularVipText.setVisibility(View.VISIBLE);
        }else{
            vipButton.setText(getString(R.string.vip_2,getString(R.string.PRICE_VIP_DEFAULT)));
            regularVipText.setVisibility(View.GONE);
        }

        // Checks the network first and billing readiness second. During a promo it buys
        // ID_SUBSCRIPTION_2, otherwise ID_SUBSCRIPTION, using purchase rather than subscribe;
        // grantSubscription treats both IDs the same way.
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(VipActivity.this)) {

                    if(billingReady) {

                        if(promoActive) {
                            billingProcessor.purchase(VipActivity.this, getString(R.string.ID_SUBSCRIPTION_2));
                        }else {
                            billingProcessor.purchase(VipActivity.this, getString(R.string.ID_SUBSCRIPTION));
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), "Unable to initiate purchase" ,Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(VipActivity.this, getString(R.string.check_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // VIP MONTH
            monthlyButton.setText(getString(R.string.vip_month, getString(R.string.PRICE_VIP_MONTH_DEFAULT)));
            // Starts with the default monthly price text, which onBillingInitialized replaces with
            // the store listing price when it can. This product is bought through subscribe.
            monthlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(VipActivity.this)) {

                        if (billingReady) {
                            billingProcessor.subscribe(VipActivity.this, getString(R.string.ID_SUBSCRIPTION_MONTHLY));
                        } else {
                            Toast.makeText(getApplicationContext(), "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(VipActivity.this, getString(R.string.check_connect_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // GEMS
            gemsMonthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Parses the gem price from a string resource on every click; a
                        // non-numeric value throws, the catch below swallows it, and nothing
                        // happens. For example, with a price of 300 and a balance of 250 gems,
                        // only the not-enough toast appears.
                        if (AppPrefs.getGems(VipActivity.this) < Integer.parseInt(getString(R.string.PRICE_VIP_GEMS_MONTH_DEFAULT))) {

                            Toast.makeText(VipActivity.this, getString(R.string.vip_not_enough), Toast.LENGTH_SHORT).show();

                        } else {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(VipActivity.this);
                            alertDialog.setIcon(R.drawable.icon);
                            alertDialog.setTitle(getString(R.string.vip_update));
                            alertDialog.setMessage(getString(R.string.vip_buy_gems));
                            // The negative button carries the confirm action: it grants VIP with
                            // the current time as the VIP time, deducts the gem price, and leaves
                            // through exitToMain.
                            alertDialog.setNegativeButton(R.string.app_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        AppUtils.logEvent(VipActivity.this, "subscription monthly by gems");

                                        AppPrefs.setVip(VipActivity.this, true);
                                        AppPrefs.setSubscribed(VipActivity.this, true);
                                        AppPrefs.setVipTime(VipActivity.this, System.currentTimeMillis());
                                        // Reads the balance again at confirm time before
                                        // subtracting the parsed price.
                                        AppPrefs.setGems(VipActivity.this, AppPrefs.getGems(VipActivity.this) - Integer.parseInt(getString(R.string.PRICE_VIP_GEMS_MONTH_DEFAULT)));

                                        Toast.makeText(VipActivity.this, getString(R.string.vip_buy_gems_2), Toast.LENGTH_LONG).show();

                                        exitToMain();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        // Close goes through the same exit path as back and the gem purchase.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToMain();
            }
        });
    }

    /**
     * Adds pages in a fixed order that the delayed page jump below depends on. The promo page
     * comes first if a promo is active or upcoming, then the text page, then the native ad page
     * (only when online and not ad-free), then the four benefit pages.
     */
    private void bindViews() {
        tabLayout = findViewById(R.id.tabLayout);
        vipButton = findViewById(R.id.btVip);
        monthlyButton = findViewById(R.id.btVipMonth);
        gemsMonthLayout = findViewById(R.id.lnVipGemsMonth);
        closeButton = findViewById(R.id.btCloseVip);
        // Invisible but still taking up layout space until the delay in onCreate shows it.
        closeButton.setVisibility(View.INVISIBLE);
        regularVipText = findViewById(R.id.tvRegularVip);

        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager());
        if(promoUpcoming || promoActive) {
            pagerAdapter.addFragment(new VipPromoFragment(), "");
        }
        pagerAdapter.addFragment(new VipTextFragment(), "");

        if(AppUtils.isNetworkAvailable(this) && !AppPrefs.isAdFree(this)){
            pagerAdapter.addFragment(new VipNativeAdFragment(), "");
        }

        pagerAdapter.addFragment(new VipBenefitFragment(), "");
        pagerAdapter.addFragment(new VipBenefitTwoFragment(), "");
        pagerAdapter.addFragment(new VipBenefitThreeFragment(), "");
        pagerAdapter.addFragment(new VipBenefitFourFragment(), "");

        final ScaleViewPager viewPager = findViewById(R.id.scaleViewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 6 keeps every page within six positions of the current one alive; there are
        // at most seven pages, so all of them are created and kept instead of being rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(6);

        tabLayout.setupWithViewPager(viewPager);

        try{
            // After 3 s, if the ad fragment has built its view, the pager switches to the ad page.
            // That is index 2 when a promo page comes first (promo 0, text 1, ad 2) and index 1
            // otherwise (text 0, ad 1).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (VipNativeAdFragment.nativeAdShown) {
                            if(promoUpcoming || promoActive){
                                viewPager.setCurrentItem(2);
                            }else{
                                viewPager.setCurrentItem(1);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 3000);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Font
        TextView tv1, tv2, tv3, tv4, tv5;
        // These views come from the activity layout, not from VipTextFragment's layout, even
        // though the IDs match.
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);

        tv1.setTypeface(AppUtils.getTypeface(this, 2));
        tv2.setTypeface(AppUtils.getTypeface(this, 1));
        tv3.setTypeface(AppUtils.getTypeface(this, 1));
        tv4.setTypeface(AppUtils.getTypeface(this, 2));
        tv5.setTypeface(AppUtils.getTypeface(this, 3));
        regularVipText.setTypeface(AppUtils.getTypeface(this, 1));

        monthlyButton.setTypeface(AppUtils.getTypeface(this, 2));
        vipButton.setTypeface(AppUtils.getTypeface(this, 2));
    }

    /**
     * With finishOnClose it only finishes. Otherwise it shows a loading dialog, starts
     * MainActivity, asks SplashActivity to show its interstitial, and finishes this activity one
     * second later. If the dialog is still showing at that point, onDestroy dismisses it.
     */
    private void exitToMain() {
        try {
            if (finishOnClose) {
                finish();
            } else {
                showLoadingDialog();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                SplashActivity.showInterstitial();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the billing library handle the results of its own purchase flows first; any other
        // result falls through to the default handling.
        if (billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(VipActivity.this);
            progressDialog.setIcon(R.drawable.icon);
            progressDialog.setTitle("Loading data...");
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        try {
            // Dismissing the loading dialog here keeps it from outliving the activity's window.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases the billing connection opened in onCreate; the null check covers a destroy that
        // comes before it was assigned.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until closeEnabled is set, which matches the close button still being
        // hidden.
        if(closeEnabled) {
            exitToMain();
        }
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        try{
            grantSubscription(s);
            Toast.makeText(this,"Thanks for your Purchased!",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both one-time VIP IDs store the fixed VIP time constant below, while the monthly ID stores
     * the moment of purchase; any other ID changes nothing. Exceptions from resource lookups or
     * preferences are caught here.
     */
    private void grantSubscription(String s){
        try {
            if (s.equals(getString(R.string.ID_SUBSCRIPTION)) || s.equals(getString(R.string.ID_SUBSCRIPTION_2))) {
                try {

                    AppUtils.logEvent(VipActivity.this, "subscription");

                    AppPrefs.setVip(this, true);
                    AppPrefs.setSubscribed(this, true);

                    AppPrefs.setVipTime(VipActivity.this, 630720000000L);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (s.equals(getString(R.string.ID_SUBSCRIPTION_MONTHLY))) {

                try{
                    AppUtils.logEvent(VipActivity.this, "subscription monthly");

                    AppPrefs.setVip(this, true);
                    AppPrefs.setSubscribed(this, true);
                    AppPrefs.setVipTime(VipActivity.this, System.currentTimeMillis());

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        AppPrefs.setVip(this, false);
        AppPrefs.setSubscribed(this, false);
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        Toast.makeText(this,"Unable to process billing",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        // Turns on both purchase buttons, then shows the monthly price from the store listing. If
        // the lookup fails or returns null, the exception is caught and the default text set in
        // setupButtons stays.
        billingReady = true;
        try {
            monthlyButton.setText(getString(R.string.vip_month, billingProcessor.getSubscriptionListingDetails(getString(R.string.ID_SUBSCRIPTION_MONTHLY)).priceText));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
