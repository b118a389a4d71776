/*
 * Robolectric tests that drive the VIP, main and splash activities through their real lifecycles
 * and check which pager pages appear, which toasts and dialogs show, and which AppPrefs flags and
 * gem counts change. Small helpers shape the environment: offline removes the active network,
 * noStore makes the billing service unbindable, and storeAnswer builds a purchase result to feed
 * into onActivityResult. LaunchTest.idle advances the main looper so that delayed actions such as
 * the close button, splash navigation and ad timeouts fire. Ad traffic is measured by counting
 * "Ads" log lines, so ShadowLog is cleared before each counted step.
 */
package com.cylaza.volumeup;

import static com.cylaza.volumeup.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.SplashActivity;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.activity.vip.VipBenefitFourFragment;
import com.cylaza.volumeup.activity.vip.VipBenefitFragment;
import com.cylaza.volumeup.activity.vip.VipBenefitThreeFragment;
import com.cylaza.volumeup.activity.vip.VipBenefitTwoFragment;
import com.cylaza.volumeup.activity.vip.VipNativeAdFragment;
import com.cylaza.volumeup.activity.vip.VipPromoFragment;
import com.cylaza.volumeup.activity.vip.VipTextFragment;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.volume.RemoteConfigHolder;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** VIP screen, purchases, gems and ads; billing answers unpaid and no ad fills here. */
@RunWith(RobolectricTestRunner.class)
public class VipAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Request code that the shadowed onActivityResult calls use, so the fake store answer reaches
     * the same handler a real purchase flow would.
     */
    private static final int PURCHASE_REQUEST = 32459;

    /**
     * With no active NetworkInfo, every connectivity check made by the app sees no network until
     * the end of the test.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void noStore() {
        // Any bindService call for the Play billing action fails, so the billing client never
        // connects and purchase buttons take their error path.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    private static VipActivity vip() {
        // setup() runs create, start, resume and makes the window visible, so views and the pager
        // adapter exist when this returns.
        return Robolectric.buildActivity(VipActivity.class).setup().get();
    }

    /**
     * Only page classes are collected, in adapter order, so tests can check both which pages
     * appear and which one is first.
     */
    private static List<Class<?>> pages(Activity vip) {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) vip.findViewById(R.id.scaleViewPager)).getAdapter();
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) pages.add(adapter.getItem(i).getClass());
        return pages;
    }

    /**
     * Each call pops the next intent from the shadow queue, so a second call sees the next launch
     * or null. The short class name is relative to the package, e.g. ".activity.MainActivity".
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * RESPONSE_CODE 0 with purchase JSON for the given product, paired with a signature that is a
     * plain word; the tests expect the app to grant nothing from this answer.
     */
    private static Intent storeAnswer(String productId) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "forged");
    }

    /**
     * Counts log lines tagged "Ads" that begin with the request notice, one per ad request; lines
     * logged before the last ShadowLog.clear() are included.
     */
    private static long adMobRequests() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("This request is sent")).count();
    }

    /**
     * Walks the whole view tree recursively and checks only the two native ad containers, at any
     * depth; views with other ids are not checked.
     */
    private static void assertAdsHidden(View view) {
        if (view.getId() == R.id.lnNative || view.getId() == R.id.lnNative1) {
            assertEquals(View.GONE, view.getVisibility());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertAdsHidden(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Called before SplashActivity is started in the tests that go on to expect its delayed
     * navigation.
     */
    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void vipScreenShowsBenefitsAndClosesToMainAfterDelay() {
        VipActivity vip = (VipActivity) LaunchTest.show(vip());
        assertEquals(Arrays.asList(VipTextFragment.class, VipNativeAdFragment.class, VipBenefitFragment.class,
                VipBenefitTwoFragment.class, VipBenefitThreeFragment.class, VipBenefitFourFragment.class), pages(vip));
        View close = vip.findViewById(R.id.btCloseVip);
        // The close button starts invisible; back presses are ignored at this point, so nothing is
        // started.
        assertEquals(View.INVISIBLE, close.getVisibility());
        vip.onBackPressed();
        assertNull(started(vip));
        // After 1500 ms the close button is visible; when VipActivity was launched directly,
        // closing starts MainActivity and the activity is finishing after a further second.
        idle(1500);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(".activity.MainActivity", started(vip));
        idle(1000);
        assertTrue(vip.isFinishing());
        assertFalse(AppPrefs.isVip(app));

        // Marked as not the first run before MainActivity is built for the second half of the
        // test.
        AppPrefs.setFirstRun(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imgVipMain).performClick();
        Activity fromMain = LaunchTest.next(main);
        idle(1500);
        // When opened from MainActivity's header icon, closing only finishes the VIP screen and
        // launches nothing.
        fromMain.findViewById(R.id.btCloseVip).performClick();
        assertTrue(fromMain.isFinishing());
        assertNull(started(fromMain));
    }

    @Test
    public void vipPagesFollowNetworkAdFreeAndPromoDates() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis(), oneDay = 86400000L;
        // Four configs, each ending in nine days unless stated: starting in two days, running
        // since two days ago, ended two days ago, and running but disabled. The promo page leads
        // only for the first two rows, while the reduced price applies only to row 1; e.g. row 0
        // shows the promo page but the button still reads $4.99 and tvRegularVip is GONE.
        String[][] promos = {
                {"true", day.format(now + 2 * oneDay), day.format(now + 9 * oneDay)},
                {"true", day.format(now - 2 * oneDay), day.format(now + 9 * oneDay)},
                {"true", day.format(now - 9 * oneDay), day.format(now - 2 * oneDay)},
                {"false", day.format(now - 2 * oneDay), day.format(now + 9 * oneDay)}};
        boolean[] promoPage = {true, true, false, false};
        for (int i = 0; i < promos.length; i++) {
            AppPrefs.setVipConfig(app, "{\"enable\":\"" + promos[i][0] + "\",\"datefrom\":\"" + promos[i][1]
                    + "\",\"dateto\":\"" + promos[i][2] + "\",\"price\":\"$1.49\"}");
            VipActivity vip = vip();
            assertEquals(promoPage[i], pages(vip).get(0) == VipPromoFragment.class);
            boolean active = i == 1;
            assertEquals(active ? "Lifetime VIP: $1.49" : "Lifetime VIP: $4.99", text(vip.findViewById(R.id.btVip)));
            assertEquals(active ? View.VISIBLE : View.GONE, vip.findViewById(R.id.tvRegularVip).getVisibility());
            if (promoPage[i]) {
                assertEquals("Only $1.49", text(vip.findViewById(R.id.tvPricePromo)));
                assertEquals("From " + promos[i][1] + " to " + promos[i][2], text(vip.findViewById(R.id.tvDatePromo)));
            }
        }
        // "false" is not a JSON object, which the next test shows leaves the regular pages and
        // price in place.
        AppPrefs.setVipConfig(app, "false");

        AppPrefs.setAdFree(app, true);
        // With ad-free set the native ad page is dropped from the pager.
        assertFalse(pages(vip()).contains(VipNativeAdFragment.class));
        AppPrefs.setAdFree(app, false);
        offline();
        List<Class<?>> offlinePages = pages(vip());
        // Offline drops the native ad page too, leaving five of the six regular pages.
        assertEquals(5, offlinePages.size());
        assertFalse(offlinePages.contains(VipNativeAdFragment.class));
    }

    @Test
    public void promoEndsWhenTheConfigNoLongerParses() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis(), oneDay = 86400000L;
        AppPrefs.setVipConfig(app, "{\"enable\":\"true\",\"datefrom\":\"" + day.format(now - oneDay)
                + "\",\"dateto\":\"" + day.format(now + oneDay) + "\",\"price\":\"$1.49\"}");
        assertEquals(VipPromoFragment.class, pages(vip()).get(0));
        // Once the stored config stops parsing as the promo object, the text page leads again and
        // the price returns to $4.99.
        AppPrefs.setVipConfig(app, "false");
        VipActivity vip = vip();
        assertEquals(VipTextFragment.class, pages(vip).get(0));
        assertEquals("Lifetime VIP: $4.99", text(vip.findViewById(R.id.btVip)));
    }

    @Test
    public void vipButtonsNeedNetworkAndBillingAnswersUnpaid() {
        noStore();
        VipActivity vip = vip();
        vip.findViewById(R.id.btVip).performClick();
        // With billing unbindable, the lifetime button shows "Unable to initiate purchase"; the
        // month button adds a second toast whose text is not checked.
        assertEquals("Unable to initiate purchase", ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.btVipMonth).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // Even an OK result with RESPONSE_CODE 0 gives "Unable to process billing" here, grants no
        // VIP and starts nothing.
        shadowOf(vip).callOnActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK, storeAnswer("vip_forever"));
        assertEquals("Unable to process billing", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isVip(app));
        assertNull(started(vip));

        // Offline, both buttons show the connection message instead, bringing the total to five
        // toasts.
        offline();
        vip.findViewById(R.id.btVip).performClick();
        assertEquals(vip.getString(R.string.check_connect_internet), ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.btVipMonth).performClick();
        assertEquals(vip.getString(R.string.check_connect_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ShadowToast.shownToastCount());
        assertFalse(AppPrefs.isVip(app));
    }

    @Test
    public void gemsBuyOneMonthOfVipOnlyWhenEnoughAndConfirmed() {
        VipActivity vip = vip();
        View gems = vip.findViewById(R.id.lnVipGemsMonth);
        // 19 gems gives the not-enough toast and no dialog; 20 is enough to get the confirmation
        // dialog.
        AppPrefs.setGems(app, 19);
        gems.performClick();
        assertEquals(vip.getString(R.string.vip_not_enough), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppPrefs.setGems(app, 20);
        gems.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's labels are reversed from the usual roles: the positive button reads
        // "Cancel" and the negative reads "Yes". The test clicks by role, so swapping labels or
        // handlers breaks it.
        assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running posted tasks shows that cancelling changes nothing: gems stay at 20 and nothing
        // is launched.
        idle(0);
        assertEquals(20, AppPrefs.getGems(app));
        assertFalse(AppPrefs.isVip(app));
        assertNull(started(vip));

        gems.performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Confirming spends all 20 gems (20 to 0), sets VIP and the purchase-confirmed flag, and
        // opens MainActivity.
        assertTrue(AppPrefs.isVip(app));
        assertTrue(AppPrefs.isPurchaseConfirmed(app));
        assertEquals(0, AppPrefs.getGems(app));
        assertEquals(".activity.MainActivity", started(vip));
    }

    @Test
    public void splashClearsUnconfirmedVipAndSendsVipStraightToMain() {
        grantPermissions();
        AppPrefs.setVip(app, true);
        AppPrefs.setAdFree(app, true);
        // On the first launch, VIP and ad-free flags set without confirmation are cleared during
        // setup, and after 3000 ms the splash opens VipActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(AppPrefs.isVip(app));
        assertFalse(AppPrefs.isAdFree(app));
        idle(3000);
        assertEquals(".activity.vip.VipActivity", started(splash));

        // On this second launch a newly set VIP flag survives, and the splash goes to MainActivity
        // instead.
        AppPrefs.setVip(app, true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertTrue(AppPrefs.isVip(app));
        assertEquals(".activity.MainActivity", started(splash));

        // With subscribed also set, both VIP and ad-free survive and the splash goes to
        // MainActivity.
        AppPrefs.setAdFree(app, true);
        AppPrefs.setSubscribed(app, true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertTrue(AppPrefs.isVip(app) && AppPrefs.isAdFree(app));
        assertEquals(".activity.MainActivity", started(splash));
    }

    @Test
    public void removeAdsAsksBillingWhichAnswersUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Toasts from MainActivity's own startup are cleared so the count below reflects only the
        // Remove Ads action.
        ShadowToast.reset();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_RemoveAds, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        // The fake store answer for remove_ads ends in the purchase-cancelled toast and leaves
        // ad-free off.
        shadowOf(main).callOnActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK, storeAnswer("remove_ads"));
        assertEquals(main.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isAdFree(app));

        // Without a bindable billing service the same menu item reports that billing is not
        // initialized.
        noStore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_RemoveAds, 0);
        assertEquals(main.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isAdFree(app));
    }

    @Test
    public void versionGiftAddsOneGemAndVideoGiftReportsLoadFailed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first MainActivity launch shows a gift dialog granting one gem, and the header gem
        // count already reads 1 while the dialog is open.
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        assertEquals("Congratulations! You received 1 gem(s).", text(gift.getWindow().getDecorView().findViewById(R.id.tv2)));
        assertEquals(1, AppPrefs.getGems(app));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("1", text(header.findViewById(R.id.tvGemsMain)));
        gift.findViewById(R.id.btOk).performClick();
        assertFalse(gift.isShowing());

        View giftIcon = main.findViewById(R.id.imgGiftMain);
        assertEquals(View.VISIBLE, giftIcon.getVisibility());
        // Tapping the gift icon hides it and shows a waiting dialog; the dialog is still open at
        // 14000 ms and closed by 15000 ms with the load-failed toast, and no gem is added.
        giftIcon.performClick();
        assertEquals(View.GONE, giftIcon.getVisibility());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        idle(14000);
        assertTrue(wait.isShowing());
        idle(1000);
        assertFalse(wait.isShowing());
        assertEquals(main.getString(R.string.load_video_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPrefs.getGems(app));

        // Offline, the header gift icon opens no new dialog (the latest is still the old waiting
        // one) and only shows the connection toast.
        offline();
        header.findViewById(R.id.imgGiftNav).performClick();
        assertEquals(wait, ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.check_connect_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPrefs.getGems(app));
    }

    @Test
    public void adContainersStayHiddenAndAdFreeUsersLoadNoAds() {
        grantPermissions();
        // After 3000 ms the splash launches VipActivity, whose ad containers stay hidden because
        // no ad fills; MainActivity's containers stay hidden too, yet ad requests were made.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        Activity vip = LaunchTest.next(splash);
        idle(3000);
        assertAdsHidden(vip.getWindow().getDecorView());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        assertAdsHidden(main.getWindow().getDecorView());
        assertTrue(adMobRequests() > 0);

        ShadowLog.clear();
        // For an ad-free user the VIP pager lacks the native ad page and MainActivity makes no ad
        // request at all.
        AppPrefs.setAdFree(app, true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        vip = LaunchTest.next(splash);
        assertFalse(pages(vip).contains(VipNativeAdFragment.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        assertEquals(0, adMobRequests());
    }

    @Test
    public void adMobShareFromRemoteConfigDecidesTheFirstNetwork() {
        FirebaseRemoteConfig config = RemoteConfigHolder.getInstance().getRemoteConfig();
        Map<String, Object> values = new HashMap<>();
        // Both other keys are copied into the map so they keep their current values each time
        // setDefaults replaces the defaults; config_gg_fb is saved and restored in the finally
        // block.
        values.put("config_vip", config.getString("config_vip"));
        values.put("config_moregame", config.getString("config_moregame"));
        long share = config.getLong("config_gg_fb");
        try {
            // A share of 100 makes a native ad load send exactly one AdMob request straight away.
            values.put("config_gg_fb", 100L);
            config.setDefaults(values);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            LinearLayout box = new LinearLayout(splash);
            ShadowLog.clear();
            AdLoaders.loadRandomNativeAd(box, splash, true);
            assertEquals(1, adMobRequests());

            // A share of 0 sends no AdMob request during the call itself; one follows only after
            // the looper runs posted tasks.
            values.put("config_gg_fb", 0L);
            config.setDefaults(values);
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLog.clear();
            AdLoaders.loadRandomNativeAd(box, splash, true);
            assertEquals(0, adMobRequests());
            idle(0);
            assertEquals(1, adMobRequests());
            // A thousand further calls on the same activity send no further AdMob request, so the
            // count stays at one.
            for (int i = 0; i < 1000; i++) AdLoaders.loadRandomNativeAd(box, splash, true);
            assertEquals(1, adMobRequests());
        } finally {
            values.put("config_gg_fb", share);
            config.setDefaults(values);
        }
    }
}
