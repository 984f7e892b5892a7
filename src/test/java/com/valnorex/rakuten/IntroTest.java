package com.valnorex.rakuten;

import static com.valnorex.rakuten.StartTestSupport.nextStarted;
import static com.valnorex.rakuten.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.Infomation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private JsonObject market;
    private JsonObject saved;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.freshPrefs();
        market = StandIns.start().data.getAsJsonObject("market");
        // Deep copy, so later edits to market do not reach the saved values.
        saved = market.deepCopy();
    }

    @After
    public void restoreMarket() {
        // Writes back each saved key, undoing any change a test made to them.
        for (String k : saved.keySet()) market.add(k, saved.get(k));
    }

    /**
     * setup() runs the whole create-start-resume cycle, so the intro begins its start checks right
     * away.
     */
    private static Activity_Intro startIntro() {
        return Robolectric.buildActivity(Activity_Intro.class).setup().get();
    }

    /** The Dialog_Alert the intro shows (the progress dialog may be shown after it). */
    private static Dialog shownAlert() throws InterruptedException {
        // The progress dialog may be the latest one shown, so the shown dialogs are searched for
        // the Dialog_Alert rather than taking the latest.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Dialog_Alert));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Dialog_Alert).findFirst().get();
    }

    /** Job 3: a returning user (email login from Prefs) is logged in and taken to Activity_Main. */
    @Test
    public void returningUserLogsInAndOpensMain() throws Exception {
        Prefs prefs = Prefs.getInstance();
        prefs.setAutoLoginFlag(true);
        prefs.setMailAddress("taro@example.com");
        prefs.setPassword("pass1234");
        Activity_Intro intro = startIntro();

        // Auto-login with mail and password from Prefs leads to the main screen started with
        // FLAG_ACTIVITY_SINGLE_TOP.
        Intent main = nextStarted(intro, Activity_Main.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals(1001, prefs.getUserId());
        assertTrue(MyApplication.getInstance().getGlobalData().isLogin());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.patch_indicator).getVisibility());
    }

    /** Resumed after its crane has come in, the intro slides the crane in again to its laid-out place. */
    @Test
    public void craneEndsAtItsPlaceOnResume() throws Exception {
        ActivityController<Activity_Intro> controller = Robolectric.buildActivity(Activity_Intro.class).setup();
        Activity_Intro intro = controller.get();
        View crane = intro.findViewById(R.id.logo_crane);
        // Full logo alpha marks the end of the entry animation, so the pause below comes after the
        // crane has arrived.
        waitFor(() -> intro.findViewById(R.id.logo_logo).getAlpha() == 1.0f);
        controller.pause().resume();
        // 1500 ms of looper time lets the repeated slide-in finish before the position is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(crane.getLeft() > 0);
        // After the slide the crane's x should equal its laid-out left, to within half a pixel.
        assertEquals(crane.getLeft(), crane.getX(), 0.5f);
    }

    /** Result 2030 with agreements still to accept opens the first agreement page instead. */
    @Test
    public void pendingAgreementOpensAgreementPage() throws Exception {
        JsonObject user = StandIns.hub().users.get(1002);
        user.getAsJsonArray("agreement_list").add("terms");
        try {
            Prefs prefs = Prefs.getInstance();
            prefs.setAutoLoginFlag(true);
            prefs.setSimpleLoginKey("uk-1002-hanako");
            Intent web = nextStarted(startIntro(), Activity_Web.class);
            assertEquals(Constants.WEBVIEW_HOST + URLs.URL_AGREEMENT_TERMS.getValue(), web.getStringExtra("url"));
        } finally {
            // Puts back an empty list so later tests see user 1002 with nothing pending.
            user.add("agreement_list", new com.google.gson.JsonArray());
        }
    }

    /** A locked account (user level 2) gets an alert whose button ends the intro. */
    @Test
    public void lockedAccountAlertEndsIntro() throws Exception {
        Prefs prefs = Prefs.getInstance();
        prefs.setAutoLoginFlag(true);
        prefs.setMailAddress("locked@example.com");
        prefs.setPassword("pass0000");
        Activity_Intro intro = startIntro();
        Dialog alert = shownAlert();
        // The alert text is the localized string for this key, read from the dialog's pop_text
        // view.
        assertEquals(MLString.localized("#intro_stop_id"),
                ((TextView) alert.findViewById(R.id.pop_text)).getText().toString());
        alert.findViewById(R.id.btn_confirm).performClick();
        waitFor(intro::isFinishing);
        // The intro ends without starting any other screen.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /** A new user gets the tutorial page in Activity_Web. */
    @Test
    public void newUserGetsTutorial() throws Exception {
        // With the fresh prefs from setUp nothing is saved, so the intro treats the user as new.
        Intent web = nextStarted(startIntro(), Activity_Web.class);
        assertEquals(Constants.WEBVIEW_HOST + "/tutorial", web.getStringExtra("url"));
    }

    /** A refused auto-login (OAuth type from Prefs, HTTP 401 / 2006) shows the server's message and opens the login page. */
    @Test
    public void failedAutoLoginOpensSelectLogin() throws Exception {
        Prefs prefs = Prefs.getInstance();
        prefs.setAutoLoginFlag(true);
        prefs.setOAuthLogin(SNSLoginType.LINE);
        prefs.setAccessToken("no-such-token");
        Activity_Intro intro = startIntro();

        // The login page opens even though the token is refused.
        Intent web = nextStarted(intro, Activity_Web.class);
        assertEquals(Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue(), web.getStringExtra("url"));
        // The toast is posted on the looper, so it is idled before the toast text is read.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("token not accepted"));
    }

    /** A refused COG auto-login opens the COG login page and ends the intro. */
    @Test
    public void failedCogAutoLoginOpensCogLogin() throws Exception {
        Prefs prefs = Prefs.getInstance();
        prefs.setAutoLoginFlag(true);
        prefs.setOAuthLogin(SNSLoginType.COG);
        prefs.setAccessToken("no-such-token");
        Activity_Intro intro = startIntro();

        Intent web = nextStarted(intro, Activity_Web.class);
        // A COG login type leads to its own login page, not the common one.
        assertEquals(Constants.WEBVIEW_HOST + "/login/cog", web.getStringExtra("url"));
        assertTrue(intro.isFinishing());
    }

    /** A banned account's auto-login (HTTP 403 / 2040) opens the ban page. */
    @Test
    public void bannedAutoLoginOpensBanPage() throws Exception {
        Prefs prefs = Prefs.getInstance();
        prefs.setAutoLoginFlag(true);
        prefs.setMailAddress("banned@example.com");
        prefs.setPassword("pass0000");
        Intent web = nextStarted(startIntro(), Activity_Web.class);
        // The ban page opens without any dialog first.
        assertEquals(Constants.WEBVIEW_HOST + URLs.URL_BAN_ACCOUNT.getValue(), web.getStringExtra("url"));
    }

    /** A device the market status marks as an irregular terminal gets the irregular-terminal page. */
    @Test
    public void irregularTerminalOpensItsPage() throws Exception {
        // Robolectric's device has no ANDROID_ID until one is set
        Settings.Secure.putString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b678");
        // The test registers whatever value getAndroidID returns, not the raw setting, so the hub
        // compares the same form the app sends.
        String uuid = Infomation.getAndroidID(MyApplication.getInstance());
        StandIns.hub().irregularTerminals.add(uuid);
        try {
            Intent web = nextStarted(startIntro(), Activity_Web.class);
            assertEquals(Constants.WEBVIEW_HOST + "/irregular-terminal", web.getStringExtra("url"));
        } finally {
            // Removed again so later tests run on a regular terminal.
            StandIns.hub().irregularTerminals.remove(uuid);
        }
    }

    /** Without a network the intro offers settings or closing. */
    @Test
    public void noNetworkShowsDialogWithTwoButtons() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity_Intro intro = startIntro();
        // 3500 ms of looper time lets the intro reach its network check and show the dialog.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(MLString.localized("#err_network_app_close"), shadowOf(dialog).getMessage().toString());
        assertEquals(MLString.localized("#dialog_setting"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is the close choice; it finishes the intro.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(intro.isFinishing());
    }

    /** Market status 0: the maintenance message is shown and the start goes on. */
    @Test
    public void maintenanceMessageIsShownThenStartGoesOn() throws Exception {
        market.addProperty("market_status", 0);
        market.addProperty("maintenance_message", "Maintenance tonight");
        Activity_Intro intro = startIntro();
        // Reaching the next web screen shows the start went on despite the maintenance message.
        nextStarted(intro, Activity_Web.class);
        assertEquals("Maintenance tonight", ShadowToast.getTextOfLatestToast());
    }

    /** Market status 3: the maintenance page is shown and the intro ends. */
    @Test
    public void closedMarketShowsMessagePage() throws Exception {
        market.addProperty("market_status", 3);
        market.addProperty("maintenance_message", "Closed for works");
        Activity_Intro intro = startIntro();
        Intent web = nextStarted(intro, Activity_Web.class);
        // The maintenance text travels as the message extra of the web screen.
        assertEquals("Closed for works", web.getStringExtra("message"));
        assertTrue(intro.isFinishing());
    }

    /** A forced update stops the start at a dialog whose confirm opens the store page. */
    @Test
    public void forcedUpdateDialogOpensStore() throws Exception {
        // A minimum version of 9.0.0 makes the intro require an update before going on.
        market.addProperty("min_version", "9.0.0");
        Activity_Intro intro = startIntro();
        Dialog alert = shownAlert();
        alert.findViewById(R.id.btn_confirm).performClick();
        Intent store = nextStarted(intro, null);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the market's update_url, read from the saved copy because market
        // itself is restored only after the test.
        assertEquals(saved.get("update_url").getAsString(), store.getDataString());
        assertTrue(intro.isFinishing());
    }
}
