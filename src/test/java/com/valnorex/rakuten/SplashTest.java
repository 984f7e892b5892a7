/*
 * Robolectric tests of the splash activity: when it hands off to Activity_Intro on the paused main
 * looper, how the notification permission is requested once and remembered in Prefs, and how a
 * logged-in user's deep link routes to the main screen. Prefs are reset before each test so the
 * remembered permission flag does not carry over from one test to the next.
 */
package com.valnorex.rakuten;

import static com.valnorex.rakuten.StartTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.rakuten.global.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        StartTestSupport.freshPrefs();
    }

    /** Job 2: splash image and version, then Activity_Intro after the two 2 s delays. */
    @Test
    public void showsSplashThenOpensIntro() throws Exception {
        // With the permission already granted there is no prompt, so the splash timers start right
        // away.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();

        assertEquals("Ver.2.5.8", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.imageSplashText)).getDrawable());

        // No start at 3900 ms but a start by 4100 ms brackets the two 2 s delays, which total 4000
        // ms.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent intro = nextStarted(splash, Activity_Intro.class);
        // The intro is launched with FLAG_ACTIVITY_CLEAR_TOP, and the splash finishes itself.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(splash.isFinishing());
    }

    /** On Android 13+ the notification permission is asked once; the splash waits for the answer. */
    @Test
    public void asksNotificationPermissionOnce() throws Exception {
        ActivityController<Activity_Splash> c = Robolectric.buildActivity(Activity_Splash.class).setup();
        ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, req.requestedPermissions[0]);
        // Consumes the started activity for the permission prompt so that the peek below would
        // only find a handoff from the splash.
        shadowOf(c.get()).getNextStartedActivity(); // the system's permission prompt
        // Five seconds pass with no answer and nothing starts, which shows the splash waits for
        // the answer.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());

        // the user answers (denies); the splash then runs when it is resumed
        c.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The answer alone does not start the timers; the resume does.
        c.pause().resume();
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        nextStarted(c.get(), Activity_Intro.class);
        // The request is remembered even though it was denied.
        assertTrue(Prefs.getInstance().getRequestedPermission());

        Activity_Splash again = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        // A second splash finds the flag set and requests nothing.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /** A link is kept; a logged-in user goes straight to the link's tab. */
    @Test
    public void deepLinkOfLoggedInUserOpensItsTab() throws Exception {
        MyApplication.getInstance().getGlobalData().setLogin(true);
        Uri link = Uri.parse("valnorex://prize?url=/prizes/12");
        // Only create() is run, so the link is stored and the routing happens already in onCreate.
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class,
                new Intent(Intent.ACTION_VIEW, link)).create().get();

        assertEquals(link, MyApplication.getInstance().getGlobalData().getWakeupUli());
        Intent main = nextStarted(splash, Activity_Main.class);
        // The started intent's extras must match those built for tab 2 and the link's url
        // parameter "/prizes/12".
        assertEquals(Activity_Main.createIntentShowFooterDeepLink(splash, 2, "/prizes/12").getExtras().toString(),
                main.getExtras().toString());
        assertTrue(splash.isFinishing());
    }
}
