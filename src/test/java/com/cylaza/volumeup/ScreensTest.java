package com.cylaza.volumeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cylaza.volumeup.activity.BoostResultActivity;
import com.cylaza.volumeup.activity.ExitScreenActivity;
import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.NotiAdsActivity;
import com.cylaza.volumeup.activity.PermissionActivity;
import com.cylaza.volumeup.activity.RateAppActivity;
import com.cylaza.volumeup.activity.SelectMusicActivity;
import com.cylaza.volumeup.activity.SettingActivity;
import com.cylaza.volumeup.activity.ShortCutBoosterActivity;
import com.cylaza.volumeup.activity.SplashActivity;
import com.cylaza.volumeup.activity.tutorial.TutorialActivity;
import com.cylaza.volumeup.activity.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Every screen of the manifest and each of the main screen's six tabs opens without a missing resource or view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenAndTabOpens() {
        PrintStream err = System.err;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        System.setErr(new PrintStream(caught, true));
        try {
            for (Class<? extends Activity> screen : java.util.Arrays.asList(SplashActivity.class, PermissionActivity.class,
                    VipActivity.class, TutorialActivity.class, SettingActivity.class, BoostResultActivity.class,
                    NotiAdsActivity.class, ExitScreenActivity.class, RateAppActivity.class, SelectMusicActivity.class,
                    ShortCutBoosterActivity.class)) {
                assertNotNull(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.content));
            }
            FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = main.findViewById(R.id.viewPager);
            assertEquals(6, pager.getAdapter().getCount());
            for (int tab = 0; tab < 6; tab++) {
                pager.setCurrentItem(tab, false);
                LaunchTest.idle(100);
                assertNotNull("tab " + tab, ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView());
            }
        } finally {
            System.setErr(err);
        }
        String log = caught.toString();
        assertFalse(log, log.contains("NotFoundException") || log.contains("InflateException")
                || log.contains("ClassCastException") || log.matches("(?s).*Cannot invoke \"android\\.(view|widget).*"));
    }
}
