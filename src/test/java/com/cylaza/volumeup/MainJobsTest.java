/*
 * Robolectric checks of the main flows, built on shared helpers. setUp resets the static flags
 * that survive between tests. splash() runs SplashActivity for 3 s and builds whatever it started;
 * main() first grants all permissions and sets VIP so that the route ends at MainActivity.
 * drawerItem() opens the drawer through the toolbar, fires a menu item, draws so the drawer
 * settles, and returns the next started intent. Timed checks use idleTo from an uptime captured
 * before setup, because setup itself advances the clock.
 */
package com.cylaza.volumeup;

import static com.cylaza.volumeup.LaunchTest.classOf;
import static com.cylaza.volumeup.LaunchTest.idle;
import static com.cylaza.volumeup.LaunchTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.cylaza.volumeup.activity.ExitScreenActivity;
import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.NotiAdsActivity;
import com.cylaza.volumeup.activity.PermissionActivity;
import com.cylaza.volumeup.activity.RateAppActivity;
import com.cylaza.volumeup.activity.SettingActivity;
import com.cylaza.volumeup.activity.ShortCutBoosterActivity;
import com.cylaza.volumeup.activity.SplashActivity;
import com.cylaza.volumeup.activity.tutorial.TutorialActivity;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.adapter.SongAdapter;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.controller.UpdateChecker;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;
import com.cylaza.volumeup.volume.VolumeJSer;
import com.cylaza.volumeup.volume.VolumeSer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Issue 4: start and routing, reminder, main screen, drawer, back key, rate, tutorial, settings, update check. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * The three permissions the permission screen requests, in the order asserted by the
     * permission test. Granting all three lets splash skip that screen.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's static state outlives a test; the store lookup is never sent.
        MainActivity.activityAlive = false;
        MainActivity.exitEnabled = true;
        NotiAdsActivity.isVisible = false;
        NotiAdsActivity.isStartClicked = false;
        VolumeSer.isRunning = false;
        PlayServic.mediaPlayer = null;
        PlayServic.serviceRunning = false;
        SongAdapter.playRequested = false;
        // Every task handed to AsyncTask is dropped, so the update lookup never reaches its
        // result. The update test then calls showUpdateResult by hand instead.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        // Splash must have finished itself by the 3 s mark, not merely started the next screen.
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    MainActivity main() {
        // VIP plus all permissions send splash straight to MainActivity. Clearing the started list
        // afterwards keeps anything MainActivity starts during setup, such as the first-run
        // tutorial, out of later started() calls.
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppPrefs.setVip(app, true);
        MainActivity main = (MainActivity) splash();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    Intent started() {
        // Removes and returns the oldest unread started-activity intent, or null when none is
        // left, so each call sees a new start.
        return shadowOf(app).getNextStartedActivity();
    }

    void screenOn() {
        // The broadcast reaches the VolumeSer receiver only if a VolumeSer was created first. The
        // short idle lets the main looper deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
    }

    /** Setup runs animation frames, which move the clock: delays are counted from the start. */
    static void idleTo(long start, long ms) {
        // Example: start is 1,000 and setup moved the clock to 1,400; idleTo(start, 2,900) idles
        // 2,500 ms, reaching 3,900, which is start plus 2,900.
        idle(start + ms - SystemClock.uptimeMillis());
    }

    /** Lets an animation run out and draws a frame: the drawer settles when drawn. */
    static void frame(Activity activity) {
        idle(1000);
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view. The short idle after drawing runs
        // callbacks the draw posted.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(10);
    }

    static boolean drawerOpen(Activity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    static void openDrawer(Activity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar. In practice that is the navigation icon,
        // which toggles the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frame(main);
        assertTrue(drawerOpen(main));
    }

    Intent drawerItem(Activity main, int id) {
        openDrawer(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        frame(main);
        assertFalse(drawerOpen(main));
        // Returns null for items that start no activity, such as RemoveAds and update.
        return started();
    }

    static void touch(View view, float fraction) {
        // The touch lands at a horizontal fraction of the view, vertically centred. On the rating
        // bar, 0.3 gives a low rating and 0.95 a high one.
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    // Job 1
    @Test
    public void splashCopiesConfigAndRoutesByPermissionVipAndReminderStart() {
        // A stale value proves that splash overwrites the stored config instead of keeping it.
        AppPrefs.setVipConfig(app, "stale");
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash copies the remote-config defaults (vip, more games and ad percent) into
        // preferences during setup.
        assertEquals("false false 50", AppPrefs.getVipConfig(app) + " " + AppPrefs.getMoreGamesJson(app)
                + " " + AppPrefs.getAdMobPercent(app));
        // Nothing starts before 2.9 s. At 3.1 s the permission screen opens because no permission
        // has been granted yet.
        idleTo(start, 2900);
        assertNull(started());
        idleTo(start, 3100);
        assertEquals(PermissionActivity.class, classOf(started()));

        // Destroying splash starts two services in order: the VolumeJSer job first, then
        // VolumeSer.
        splash.destroy();
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(VolumeJSer.class, classOf(job));
        assertEquals(VolumeSer.class, classOf(shadowOf(app).getNextStartedService()));
        // Creating VolumeSer sets isRunning. When the job then runs, ConfigHelper skips the start,
        // so no further service is recorded.
        Robolectric.buildService(VolumeSer.class).create();
        Robolectric.buildService(VolumeJSer.class, job).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // With permissions granted but VIP off, splash routes to the VIP screen.
        assertEquals(VipActivity.class, splash().getClass());
        NotiAdsActivity.isStartClicked = true;
        // After the reminder's Start click, splash goes to the main screen even without VIP and
        // clears the flag.
        assertEquals(MainActivity.class, splash().getClass());
        assertFalse(NotiAdsActivity.isStartClicked);
        shadowOf(app).clearNextStartedActivities();
        AppPrefs.setVip(app, true);
        assertEquals(MainActivity.class, splash().getClass());
    }

    // Job 2
    @Test
    public void permissionScreenStaysOnRefusalAndAsksAgain() {
        Activity permission = splash();
        // The request object is kept so that a new request can be detected by identity later.
        Object asked = shadowOf(permission).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, shadowOf(permission).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[2]);
        // Result -1 is PERMISSION_DENIED for the second permission. One refusal keeps the screen
        // open and starts nothing.
        permission.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, -1, 0});
        assertFalse(permission.isFinishing());
        assertNull(started());
        permission.findViewById(R.id.btAllowPermission).performClick();
        // The allow button issues a fresh permission request rather than reusing the old one.
        assertNotSame(asked, shadowOf(permission).getLastRequestedPermission());
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(PERMISSIONS);
        AppPrefs.setVip(app, true);
        // new int[3] is all zeros, and 0 is PERMISSION_GRANTED. With VIP on, the screen finishes
        // and opens the main screen.
        permission.onRequestPermissionsResult(1, PERMISSIONS, new int[3]);
        assertTrue(permission.isFinishing());
        assertEquals(MainActivity.class, classOf(started()));
    }

    // Job 3
    @Test
    public void screenOnOpensReminderWhoseStartOpensTheApp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Creating the service registers its screen-on receiver. The reminder pref is left at its
        // default here.
        Robolectric.buildService(VolumeSer.class).create();
        screenOn();
        Intent intent = started();
        assertEquals(NotiAdsActivity.class, classOf(intent));
        // The receiver's context is not an activity, so the start needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        long start = SystemClock.uptimeMillis();
        // While this prompt is up, a second screen-on starts no duplicate prompt.
        ActivityController<NotiAdsActivity> prompt = Robolectric.buildActivity(NotiAdsActivity.class, intent).setup();
        screenOn();
        assertNull(started());
        // The "not now" text stays invisible until between 3.4 s and 3.6 s after the prompt was
        // created.
        idleTo(start, 3400);
        assertEquals(View.INVISIBLE, visibility(prompt.get(), R.id.tvNotnowNotiAds));
        idleTo(start, 3600);
        assertEquals(View.VISIBLE, visibility(prompt.get(), R.id.tvNotnowNotiAds));
        prompt.get().findViewById(R.id.tvStartNotiAds).performClick();
        assertTrue(prompt.get().isFinishing());
        // Start finishes the prompt and relaunches from splash, which then reaches the main screen
        // without VIP.
        assertEquals(SplashActivity.class, classOf(started()));
        prompt.destroy();
        assertEquals(MainActivity.class, splash().getClass());
        shadowOf(app).clearNextStartedActivities();
        // With the main screen alive, screen-on starts no prompt.
        screenOn();
        assertNull(started());

        Activity second = Robolectric.buildActivity(NotiAdsActivity.class, intent).setup().get();
        idle(3500);
        // "Not now" only finishes the prompt and opens nothing.
        second.findViewById(R.id.tvNotnowNotiAds).performClick();
        assertTrue(second.isFinishing());
        assertNull(started());
    }

    // Job 4
    @Test
    public void mainScreenTabsArrowsVolumeKeysAndGemsOncePerVersion() {
        MainActivity main = main();
        // The gems dialog shows on the first main-screen launch of this version, and the drawer
        // header shows a count of 1.
        Dialog gems = ShadowDialog.getLatestDialog();
        assertTrue(gems.isShowing());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("1", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvGemsMain)).getText().toString());

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView title = main.findViewById(R.id.tvBoosterMain);
        View left = main.findViewById(R.id.imgArrowLeftMain), right = main.findViewById(R.id.imgArrowRightMain);
        // Tab order is not the resource-name order: the fourth tab uses main_6, then main_4 and
        // main_5.
        int[] names = {R.string.main_1, R.string.main_2, R.string.main_3, R.string.main_6, R.string.main_4, R.string.main_5};
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(main.getString(names[i]), tabs.getTabAt(i).getText().toString());
        }
        // The screen opens on the third tab, index 2.
        assertEquals(main.getString(R.string.main_3), title.getText().toString());
        // Trace: three left clicks go 2 to 1 to 0, then stay at 0. Six right clicks go 1 through
        // 5, then stay at 5. The arrow at either end drops to 0.3 alpha.
        int[] tabAfterClick = {1, 0, 0, 1, 2, 3, 4, 5, 5};
        for (int i = 0; i < tabAfterClick.length; i++) {
            (i < 3 ? left : right).performClick();
            idle(500);
            int tab = tabAfterClick[i];
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(main.getString(names[tab]), title.getText().toString());
            assertEquals(tab == 0 ? 0.3f : 1f, left.getAlpha(), 0f);
            assertEquals(tab == 5 ? 0.3f : 1f, right.getAlpha(), 0f);
        }

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Each volume key press moves STREAM_MUSIC by exactly one step: 5 goes to 6, then two
        // downs give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A second main screen with the same saved version shows no new dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(gems, ShadowDialog.getLatestDialog());
        // A saved version that differs from the installed one shows the gems dialog again and
        // raises the count to 2.
        AppPrefs.saveVersion(app, "0.9");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotSame(gems, ShadowDialog.getLatestDialog());
        assertEquals(2, AppPrefs.getGems(app));
    }

    @Test
    public void drawerShowsTheStoredGemsWhenTheMainScreenResumes() {
        // Clearing first run and saving the installed version keep the gems dialog and the
        // tutorial from appearing.
        AppPrefs.setFirstRun(app, false);
        AppPrefs.saveVersion(app, AppUtils.getAppVersion(app));
        AppPrefs.setGems(app, 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView count = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvGemsMain);
        assertEquals("3", count.getText().toString());
        AppPrefs.setGems(app, 1);
        // Pause and resume re-read the count from preferences, so the header follows the stored
        // value.
        controller.pause().resume();
        assertEquals("1", count.getText().toString());
    }

    // Job 5
    @Test
    public void drawerItemsStartWhatTheCodeSaysAndCloseTheDrawer() {
        MainActivity main = main();
        Intent rate = drawerItem(main, R.id.nav_rate_us);
        assertEquals(RateAppActivity.class, classOf(rate));
        // The drawer's rate entry passes close_app = 2. The rate test shows this hides the rate
        // screen's exit button.
        assertEquals(2, rate.getIntExtra("close_app", 0));
        assertEquals(SettingActivity.class, classOf(drawerItem(main, R.id.nav_setting)));
        // Feedback comes wrapped in a chooser whose EXTRA_INTENT is the mailto SENDTO intent.
        Intent mail = drawerItem(main, R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto", mail.getAction() + " " + mail.getData().getScheme());
        assertEquals(TutorialActivity.class, classOf(drawerItem(main, R.id.nav_tutorial)));
        Intent policy = drawerItem(main, R.id.nav_policy);
        assertEquals(Intent.ACTION_VIEW + " " + main.getString(R.string.LINK_POLICY),
                policy.getAction() + " " + policy.getDataString());
        Intent share = drawerItem(main, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
        // The market: URI is recorded because the first start does not throw here, so the https
        // fallback is never reached.
        assertEquals("market://search?q=pub:" + main.getString(R.string.PLAY_STORE_DEV_NAME),
                drawerItem(main, R.id.nav_moregame).getDataString());
        Intent vip = drawerItem(main, R.id.nav_vip);
        assertEquals(VipActivity.class, classOf(vip));
        // The VIP entry passes the boolean extra "id" as true.
        assertTrue(vip.getBooleanExtra("id", false));
        // Remove Ads starts nothing and only toasts that billing is not initialized.
        assertNull(drawerItem(main, R.id.nav_RemoveAds));
        assertEquals(main.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());
        assertNull(drawerItem(main, R.id.nav_update));
        // Update shows a progress dialog. Its lookup never finishes because setUp drops async
        // tasks.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 6
    @Test
    public void backClosesDrawerThenTogglesExitPanelOrSometimesOffersRating() {
        MainActivity main = main();
        openDrawer(main);
        // With the drawer open, back closes only the drawer and leaves the exit panel hidden.
        main.onBackPressed();
        frame(main);
        assertFalse(drawerOpen(main));
        assertEquals(View.GONE, visibility(main, R.id.lnDialogExitApp));

        // Rate count 0: each back either opens the rate screen (panel untouched) or toggles the panel.
        boolean rated = false, toggled = false;
        // A given press may either offer the rating screen or toggle the panel, so the loop runs
        // until both outcomes have been seen, giving up after 200 presses.
        for (int i = 0; i < 200 && !(rated && toggled); i++) {
            int before = visibility(main, R.id.lnDialogExitApp);
            main.onBackPressed();
            idle(300);
            Intent intent = started();
            if (intent != null) {
                assertEquals(RateAppActivity.class, classOf(intent));
                assertTrue(intent.getBooleanExtra("isExit", false));
                assertEquals(before, visibility(main, R.id.lnDialogExitApp));
                rated = true;
            } else {
                assertEquals(before == View.GONE ? View.VISIBLE : View.GONE, visibility(main, R.id.lnDialogExitApp));
                toggled = true;
            }
        }
        assertTrue(rated && toggled);
        // At a rate count of 4, back no longer offers the rating screen, which the rate test also
        // shows, so the remaining presses only toggle the panel.
        AppPrefs.setRateCount(app, 4);
        if (visibility(main, R.id.lnDialogExitApp) == View.GONE) {
            main.onBackPressed();
            idle(300);
        }
        // Cancel hides the panel without finishing, and a later back shows it again. Yes then
        // finishes the main screen.
        main.findViewById(R.id.tvCancelExitApp).performClick();
        assertEquals(View.GONE, visibility(main, R.id.lnDialogExitApp));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle(300);
        assertEquals(View.VISIBLE, visibility(main, R.id.lnDialogExitApp));
        main.findViewById(R.id.tvYesExitApp).performClick();
        assertTrue(main.isFinishing());
    }

    // Job 7
    @Test
    public void rateScreenSendsStarsOnCountsShowingsAndExitsToGoodbye() {
        MainActivity main = main();
        Intent rate = null;
        // Presses back until the rate screen is offered, keeping that exit intent, which carries
        // isExit.
        for (int i = 0; i < 200 && rate == null; i++) {
            main.onBackPressed();
            idle(300);
            rate = started();
        }
        Activity screen = Robolectric.buildActivity(RateAppActivity.class, rate).setup().get();
        // A low touch finishes the screen and opens the feedback mail chooser.
        touch(screen.findViewById(R.id.rbRateApp), 0.3f);
        assertTrue(screen.isFinishing());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        screen = Robolectric.buildActivity(RateAppActivity.class, rate).setup().get();
        // A high touch finishes the screen and opens the market details page for this package.
        touch(screen.findViewById(R.id.rbRateApp), 0.95f);
        assertTrue(screen.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        Intent fromDrawer = new Intent(app, RateAppActivity.class).putExtra("close_app", 2);
        // Opened from the drawer with close_app = 2, the rate screen hides its exit button.
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(RateAppActivity.class, fromDrawer).setup().get(),
                R.id.btExitRateApp));

        screen = Robolectric.buildActivity(RateAppActivity.class, rate).setup().get();
        // After four rate screens have been built, the stored rate count reads 4.
        assertEquals(4, AppPrefs.getRateCount(app));
        // With the count at 4, back never offers the rating screen.
        for (int i = 0; i < 2; i++) {
            main.onBackPressed();
            idle(300);
            assertNull(started());
        }
        screen.findViewById(R.id.btExitRateApp).performClick();
        idle(10);
        // The exit button finishes both the rate screen and the main screen behind it.
        assertTrue(main.isFinishing() && screen.isFinishing());
        long start = SystemClock.uptimeMillis();
        Activity goodbye = next(screen);
        assertEquals(ExitScreenActivity.class, goodbye.getClass());
        // The goodbye screen ignores back and finishes itself between 1.4 s and 1.6 s after it
        // opened.
        goodbye.onBackPressed();
        idleTo(start, 1400);
        assertFalse(goodbye.isFinishing());
        idleTo(start, 1600);
        assertTrue(goodbye.isFinishing());
    }

    // Job 8
    @Test
    public void tutorialOpensLockedOnFirstRunAndNextWalksSixPages() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppPrefs.setVip(app, true);
        MainActivity main = (MainActivity) splash();
        // On first run the main screen starts the tutorial itself. splash() is called directly
        // because main() would clear that start.
        Activity tutorial = next(main);
        assertEquals(TutorialActivity.class, tutorial.getClass());
        // Back is ignored on the first-run tutorial.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        TextView nextButton = tutorial.findViewById(R.id.tvNextTutorial);
        // Next walks pages 1 to 5 with the label "next". On page 5 the label changes to the
        // finishing text, and one more click finishes.
        for (int page = 1; page < 6; page++) {
            assertEquals(tutorial.getString(R.string.next), nextButton.getText().toString());
            nextButton.performClick();
            idle(500);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(tutorial.getString(R.string.tutorial_letgo), nextButton.getText().toString());
        nextButton.performClick();
        assertTrue(tutorial.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A new main screen after the tutorial does not start it again.
        assertNull(started());
        Intent again = drawerItem(main, R.id.nav_tutorial);
        tutorial = Robolectric.buildActivity(TutorialActivity.class, again).setup().get();
        // Opened from the drawer, the tutorial closes on back.
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
    }

    // Job 9
    @Test
    public void settingSwitchesShowAndSaveWhatTheReadersUseAndShortcutIsPublished() {
        MainActivity main = main();
        // These three prefs set the first-round expectations read below.
        AppPrefs.setPauseEnabled(app, false);
        AppPrefs.setResumeCallEnabled(app, true);
        AppPrefs.setReminderEnabled(app, false);
        main.findViewById(R.id.btMenuBoosterMain).performClick();
        Activity setting = next(main);
        assertEquals(SettingActivity.class, setting.getClass());
        int[] ids = {R.id.swPauseSetting, R.id.swResumeSetting, R.id.swPauseCallSetting, R.id.swResumeCallSetting,
                R.id.swNotificationSetting, R.id.swReminderSetting};
        // Each round reads the prefs, checks every switch matches, then clicks it. Round 1 sees
        // every value flipped, which proves the clicks were saved.
        for (int round = 0; round < 2; round++) {
            boolean[] read = {AppPrefs.isPauseOnUnplug(app), AppPrefs.isPlayOnPlug(app), AppPrefs.isPauseOnCall(app),
                    AppPrefs.isResumeAfterCall(app), AppPrefs.isNotificationEnabled(app), AppPrefs.isReminderEnabled(app)};
            assertEquals(round == 0 ? "[false, false, true, true, true, false]" : "[true, true, false, false, false, true]",
                    Arrays.toString(read));
            for (int i = 0; i < ids.length; i++) {
                CompoundButton toggle = setting.findViewById(ids[i]);
                assertEquals(read[i], toggle.isChecked());
                toggle.performClick();
            }
        }
        MainActivity.activityAlive = false; // the main screen is closed
        // After two rounds the switches are back to their first values, so the reminder is off and
        // screen-on starts nothing.
        Robolectric.buildService(VolumeSer.class).create();
        screenOn();
        assertNull(started());

        setting.findViewById(R.id.lnShortcutSetting).performClick();
        // The shortcut is pinned with id shortcut1, targets ShortCutBoosterActivity, and is
        // confirmed by a toast.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("shortcut1", shortcut.getId());
        assertEquals(ShortCutBoosterActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(setting.getString(R.string.created_shortcut), ShadowToast.getTextOfLatestToast());
    }

    // Job 10
    @Test
    public void updateCheckReportsOfflineLatestAndNewVersions() {
        MainActivity main = main();
        // An instance initializer in an anonymous subclass calls showUpdateResult directly; null
        // stands for a failed lookup.
        new UpdateChecker(main, true) { { showUpdateResult(null); } };
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog is created but is not left showing once a result arrives.
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.check_connect_internet), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // With false as the second argument, a failed lookup and a 1.0 result show no toast and no
        // new dialog.
        new UpdateChecker(main, false) { { showUpdateResult(null); showUpdateResult("1.0"); } };
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(progress, ShadowDialog.getLatestDialog());
        // With true, a 1.0 result shows the up-to-date message.
        new UpdateChecker(main, true) { { showUpdateResult("1.0"); } };
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_lastet), shadowOf(latest).getMessage().toString());

        // A newer version, 9.9, shows the update dialog. With true its neutral button is hidden.
        new UpdateChecker(main, true) { { showUpdateResult("9.9"); } };
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_new), shadowOf(update).getMessage().toString());
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // The negative button opens the store page for this package and dismisses the dialog.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
        assertFalse(update.isShowing());

        new UpdateChecker(main, false) { { showUpdateResult("9.9"); } };
        AlertDialog auto = ShadowAlertDialog.getLatestAlertDialog();
        // With false the neutral button is shown. Clicking it turns off the automatic update check
        // and dismisses the dialog.
        auto.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertFalse(AppPrefs.isAutoUpdateCheckEnabled(app));
        assertFalse(auto.isShowing());
    }
}
