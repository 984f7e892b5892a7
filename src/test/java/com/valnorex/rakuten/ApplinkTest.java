/*
 * Drives Activity_Applink with VIEW intents built from URLs and checks what it does with each
 * link. A link to the app's own domain is stored as the wake-up URI in the global data and the app
 * goes on to the splash screen. A link to any other host stores nothing and starts nothing. Both
 * paths finish the link activity.
 */
package com.valnorex.rakuten;

import static com.valnorex.rakuten.StartTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplinkTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared preferences before each test so that a wake-up URI or other saved state
        // from an earlier test does not carry into the next one.
        StartTestSupport.freshPrefs();
    }

    private static Activity_Applink open(String url) {
        // create() alone runs onCreate, which is where the link is read, so the checks need no
        // resume; the activity is never shown.
        return Robolectric.buildActivity(Activity_Applink.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create().get();
    }

    /** Job 5: a link to the server's domain is kept and the app opens through the splash. */
    @Test
    public void ownDomainLinkOpensSplash() throws Exception {
        Activity_Applink link = open("https://prizegame.example/prizes?id=3");
        assertEquals(Uri.parse("https://prizegame.example/prizes?id=3"), MyApplication.getInstance().getGlobalData().getWakeupUli());
        nextStarted(link, Activity_Splash.class);
        assertTrue(link.isFinishing());
    }

    /** A link to another host is dropped. */
    @Test
    public void otherHostIsIgnored() {
        Activity_Applink link = open("https://elsewhere.example/prizes");
        assertNull(MyApplication.getInstance().getGlobalData().getWakeupUli());
        assertNull(shadowOf(link).getNextStartedActivity());
        assertTrue(link.isFinishing());
    }
}
