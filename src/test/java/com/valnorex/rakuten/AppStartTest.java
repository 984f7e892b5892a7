package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * The start (README): starts the stand-in servers, launches the manifest's launcher Activity with the
 * real MyApplication, lets the app's own timers and intents run, and prints each screen it reaches
 * with the texts it shows, up to Activity_Main. A new user meets the tutorial page; there the user
 * signs in on the page as stand-in user taro@example.com / pass1234.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsFromTheLauncherToTheMainScreen() throws Exception {
        StandIns.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);

        Activity screen = show(launch);
        for (int step = 0; step < 1200 && !(screen instanceof Activity_Main); step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            if (shadowOf(screen).getLastRequestedPermission() != null && !answered.contains(screen)) {
                // The system's prompt covers the screen; the user allows notifications.
                controller.pause();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
                int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
                answered.add(screen);
                screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        new int[]{PackageManager.PERMISSION_GRANTED});
                controller.resume();
            }
            if (screen instanceof Activity_Web && !signedIn) {
                // The user signs in on the page; the page hands the login to the app by its link.
                WebView page = ((Activity_Web) screen).webView;
                signedIn = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                        "valnorex://login?user_id=taro@example.com&password=pass1234");
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent without a component is the system's (the permission prompt, answered above).
            if (next != null && next.getComponent() != null) screen = show(next);
        }
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        print(screen);
        assertEquals(Activity_Main.class, screen.getClass());
    }

    private boolean signedIn;
    private final List<Activity> answered = new ArrayList<>();

    private ActivityController<? extends Activity> controller;

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        if (!(activity instanceof Activity_Main)) print(activity); // the main screen is printed once loaded
        return activity;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.add("[page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
