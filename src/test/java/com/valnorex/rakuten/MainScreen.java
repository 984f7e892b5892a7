package com.valnorex.rakuten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnorex.rakuten.global.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Test hand for the main screen: brings a returning user (auto-login with the stored simple key)
 * from the launcher through Splash and Intro to Activity_Main, against the stand-in servers, and
 * follows the activities the app starts.
 */
final class MainScreen {
    private MainScreen() { }

    /** Runs the main looper in 100 ms steps, giving the stand-ins' threads real time, until done. */
    static void runUntil(BooleanSupplier done, int maxSteps) {
        for (int i = 0; i < maxSteps && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** Builds the activity the last one started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        if (!expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("started " + next.getComponent().getClassName());
        return (ActivityController<T>) Robolectric.buildActivity(expected, next).setup();
    }

    /** The launcher → Splash → Intro → auto-login → Activity_Main, for stand-in user 1001. */
    static Activity_Main start() throws Exception {
        StandIns.start();
        Prefs prefs = Prefs.getInstance();
        prefs.setRequestedPermission();
        prefs.setSimpleLoginKey("uk-1001-taro");
        prefs.setAutoLoginFlag(true);
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 100);
        Activity_Intro intro = follow(splash, Activity_Intro.class).get();
        runUntil(() -> shadowOf(intro).peekNextStartedActivity() != null, 300);
        Activity_Main main = follow(intro, Activity_Main.class).get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static Activity_Main restartedFrom(Activity a) {
        return follow(a, Activity_Main.class).get();
    }

    static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
