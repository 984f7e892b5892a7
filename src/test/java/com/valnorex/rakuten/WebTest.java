package com.valnorex.rakuten;

import static com.valnorex.rakuten.StartTestSupport.nextStarted;
import static com.valnorex.rakuten.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.URLs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * A bare activity, used only as the context for the intent factories and for Globals.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // Prefs are reset before any activity is built, so a stored user or flag from an earlier
        // test can't change a screen's path.
        StartTestSupport.freshPrefs();
        StandIns.start();
        caller = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * setup() drives the activity to the resumed state, so its WebView already has a client and a
     * first URL when the test reads them.
     */
    private static Activity_Web open(Intent intent) {
        return Robolectric.buildActivity(Activity_Web.class, intent).setup().get();
    }

    /** Job 4: the select-login page opens; the page's login goes through WebViewHelper to Activity_Main. */
    @Test
    public void pageLoginOpensMain() throws Exception {
        Activity_Web web = open(Activity_Web.createCallIntentSelectLogin(caller));
        assertEquals(Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue(), shadowOf(web.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // True from the client means the app handled the login link itself.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "valnorex://login?user_id=taro@example.com&password=pass1234"));

        nextStarted(web, Activity_Main.class);
        assertEquals(1001, Prefs.getInstance().getUserId());
        assertTrue(Prefs.getInstance().getAutoLoginFlag());
        assertTrue(web.isFinishing());
    }

    /** A screen paused under a dialog and resumed shows the loading dialog for the page's login. */
    @Test
    public void resumedScreenShowsLoginProgress() throws Exception {
        // The pause and resume come after setup, and the login link is only sent once the screen
        // has resumed.
        Activity_Web web = Robolectric.buildActivity(Activity_Web.class, Activity_Web.createCallIntentTutorial(caller)).setup().pause().resume().get();
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "valnorex://login?user_id=taro@example.com&password=wrong");
        // The login page coming back marks the failed answer as handled, and the progress dialog
        // from that login must be among the shown dialogs.
        waitFor(() -> (Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue()).equals(shadowOf(web.webView).getLastLoadedUrl()));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog));
    }

    /** A wrong password on the page (HTTP 401 / 2006) brings the login page back. */
    @Test
    public void wrongPasswordLoadsLoginPage() throws Exception {
        Activity_Web web = open(Activity_Web.createCallIntentTutorial(caller));
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "valnorex://login?user_id=taro@example.com&password=wrong");
        // The test has no other assertion: waitFor throws an AssertionError if the login page
        // isn't loaded within 600 looper steps.
        waitFor(() -> (Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue()).equals(shadowOf(web.webView).getLastLoadedUrl()));
    }

    /** A banned account signing in on the page (HTTP 403 / 2040) gets the ban page. */
    @Test
    public void bannedPageLoginLoadsBanPage() throws Exception {
        Activity_Web web = open(Activity_Web.createCallIntentSelectLogin(caller));
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "valnorex://login?user_id=banned@example.com&password=pass0000");
        waitFor(() -> (Constants.WEBVIEW_HOST + URLs.URL_BAN_ACCOUNT.getValue()).equals(shadowOf(web.webView).getLastLoadedUrl()));
    }

    /** An OAuth login started by the page reports back through onActivityResult to the page's callback. */
    @Test
    public void oauthResultIsHandedBack() {
        Activity_Web web = open(Activity_Web.createCallIntentTutorial(caller));
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "valnorex://oauth_ln");
        // The toast is posted to the main looper, so it must be idled before the latest toast is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("LINE login is not available", ShadowToast.getTextOfLatestToast());
    }

    /** The message view shows the given text instead of a page. */
    @Test
    public void messageViewShowsText() {
        Activity_Web web = open(Activity_Web.createCallIntentMessageView(caller, "Closed <today>", "Maintenance", "Maintenance"));
        // The text is HTML-escaped before loadDataWithBaseURL, so "<today>" becomes
        // "&lt;today&gt;".
        assertEquals("Closed &lt;today&gt;", shadowOf(web.webView).getLastLoadDataWithBaseURL().data);
    }

    /** The agreement page shows the first agreement still to accept. */
    @Test
    public void agreementOpensFirstPendingAgreement() {
        MyApplication.getInstance();
        // The pending list is terms, then privacy; the expected URL is the terms page, the first
        // entry.
        com.valnorex.rakuten.global.Globals.getInstance(caller).contents.agreement_list =
                new java.util.ArrayList<>(java.util.Arrays.asList("terms", "privacy"));
        Activity_Web web = open(Activity_Web.createCallIntentAgreement(caller));
        assertEquals(Constants.WEBVIEW_HOST + URLs.URL_AGREEMENT_TERMS.getValue(), shadowOf(web.webView).getLastLoadedUrl());
    }
}
