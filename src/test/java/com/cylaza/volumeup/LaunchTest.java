/*
 * Robolectric walk-through of a fresh install. Splash hands off to the permission screen after 3
 * s. Granting the requested permissions finishes that screen and opens the VIP screen, and closing
 * the VIP screen opens the main screen. Each screen is built from the intent the previous one
 * started and its visible text is printed. The helpers idle, next and classOf are static so that
 * MainJobsTest can reuse them.
 */
package com.cylaza.volumeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.PermissionActivity;
import com.cylaza.volumeup.activity.SplashActivity;
import com.cylaza.volumeup.activity.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: a new install runs from the launcher to the main screen, printing each screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Prints one line per screen, for example "== SplashActivity: [Title] [Skip]", listing the
     * text of every visible TextView in tree order.
     */
    static Activity show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        return activity;
    }

    static void collect(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree, so text inside
        // hidden containers is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due, which
        // is how posted delays such as splash's are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Activity next(Activity from) {
        // Pops the oldest activity intent the shadow recorded, then builds that activity with the
        // same intent and takes it through setup to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The class comes from the intent's component name. A class that cannot be found
            // becomes an AssertionError so that the test fails rather than erroring.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newInstallReachesMainScreen() {
        Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Splash starts its next screen only after 3 s of looper time.
        idle(3000);
        Activity permission = show(next(splash));
        assertEquals(PermissionActivity.class, permission.getClass());

        // Uses the exact permissions the screen asked for, so the grant matches whatever list it
        // requests.
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        Application app = RuntimeEnvironment.getApplication();
        // Granting in the shadow makes later permission checks pass. Calling the result callback
        // directly with request code 1 stands in for the system dialog, which Robolectric does not
        // show.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permission.onRequestPermissionsResult(1, asked, granted);
        assertTrue(permission.isFinishing());

        Activity vip = show(next(permission));
        assertEquals(VipActivity.class, vip.getClass());
        // Lets the VIP screen's pending delayed work run before its close button is clicked.
        idle(1500);
        vip.findViewById(R.id.btCloseVip).performClick();
        idle(1000);

        Activity main = show(next(vip));
        assertEquals(MainActivity.class, main.getClass());
        idle(1000);
    }
}
