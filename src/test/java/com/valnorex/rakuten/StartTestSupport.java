package com.valnorex.rakuten;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnorex.rakuten.global.Prefs;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test hand for the start screens: runs the main looper while the stand-ins answer. */
final class StartTestSupport {
    private StartTestSupport() { }

    /**
     * Prefs is a process-wide singleton that keeps the first test's SharedPreferences; point it at
     * this test's application so every test starts with empty preferences.
     */
    static void freshPrefs() throws Exception {
        Field inst = Prefs.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, null);
        Prefs.init(MyApplication.getInstance());
    }

    /** Runs the main looper in 100 ms steps (HTTP answers arrive on worker threads) until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        if (!cond.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** Waits for the activity to start another one and returns that intent, checking its class (if given). */
    static Intent nextStarted(Activity from, Class<?> expected) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        if (expected != null) assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
