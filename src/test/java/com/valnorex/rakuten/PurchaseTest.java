package com.valnorex.rakuten;

import static com.valnorex.rakuten.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.StoreForTests;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.PurchaseLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Hub;
import standin.StandIns;

/** Buying points: the purchase screen against the billing stand-in and the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final int USER = 1001;
    private Hub hub;
    private Activity caller;
    private AlertDialog shown;
    private int pointsBefore;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.freshPrefs();
        hub = StandIns.start();
        StoreForTests.reset();
        Globals g = Globals.getInstance(MyApplication.getInstance());
        g.prefs.setUserId(USER);
        g.prefs.setUserKey(hub.users.get(USER).get("user_key").getAsString());
        MyApplication.getInstance().getGlobalData().setLogin(true);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        pointsBefore = added();
    }

    /** Points the server has credited to the user (in this test). */
    private int added() {
        synchronized (hub) {
            return hub.points(USER) - pointsBefore;
        }
    }

    /** The web screen, whose page links go through WebViewHelper. */
    private Activity_Web web() {
        return Robolectric.buildActivity(Activity_Web.class, Activity_Web.createCallIntentTutorial(caller)).setup().get();
    }

    private static void link(Activity_Web web, String url) {
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url));
    }

    /** Builds the purchase screen the given activity started, as the system would. */
    private static Activity_Purchase follow(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Purchase.class, next).setup().get();
    }

    private Activity_Purchase open(String itemId) throws InterruptedException {
        Activity_Purchase.startPurchaseActivity(caller, itemId);
        return follow(caller);
    }

    /** Waits for the next dialog and returns its message. */
    private String dialog() throws InterruptedException {
        AlertDialog before = shown;
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        shown = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        shown.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(String key) {
        return MLString.localized(key);
    }

    /** Job 1+2: valnorex://purchase_item opens the screen; the product is looked up, the store flow comes back cancelled. */
    @Test
    public void linkOpensPurchaseAndCancelledFlowCloses() throws Exception {
        Activity_Web web = web();
        link(web, "valnorex://purchase_item?id=point_500");
        Activity_Purchase purchase = follow(web);
        assertEquals("point_500", purchase.getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));

        String message = dialog();
        assertEquals(text("#dialog_purchaseing"), purchase.tvMessage.getText().toString());
        assertTrue(message, message.startsWith(text("#faild_purchase") + "\ncode =1\n"));
        assertNotNull(new PurchaseLogger(purchase).getPurchaseById("point_500"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(purchase.isFinishing());
        assertEquals(0, added());
    }

    /** Job 1: the main screen's charge page (deep link with an item) and the debug screen's buttons open it too. */
    @Test
    public void mainPageAndDebugButtonsOpenPurchase() throws Exception {
        boolean[] loaded = {false};
        com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager.getInstance().start(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class,
                Activity_Main.createIntentShowFooterDeepLinkPurchaseItem(caller, Activity_Main.SHOW_PURCHASE, "point_500")).setup().get();
        assertEquals("point_500", follow(main).getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));

        Activity_Debug_Info debug = Robolectric.buildActivity(Activity_Debug_Info.class).setup().get();
        ((android.widget.EditText) debug.findViewById(R.id.text_purchase_id)).setText("point_1000");
        debug.findViewById(R.id.bt_purchase).performClick();
        assertEquals("point_1000", follow(debug).getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
        debug.findViewById(R.id.bt_retry_purchase).performClick();
        assertEquals("", follow(debug).getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
    }

    /** Job 1: without login and user id the screen refuses with code 1+4, then closes. */
    @Test
    public void notLoggedInShowsCodeAndCloses() throws Exception {
        MyApplication.getInstance().getGlobalData().setLogin(false);
        Globals.getInstance(caller).prefs.setUserId(0);
        Activity_Purchase purchase = open("point_500");

        assertEquals(text("#not_start_purchase") + "\ncode=5", dialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(purchase.isFinishing());
    }

    /** Job 3: a paid purchase is saved (200), consumed, and the completion dialog closes the screen. */
    @Test
    public void paidPurchaseIsSavedConsumedAndCompleted() throws Exception {
        StoreForTests.payNextFlow(StoreForTests.purchase("point_500", "tok-paid", 0));
        Activity_Purchase purchase = open("point_500");

        assertEquals(text("#dialog_complete_purchase"), dialog());
        assertEquals(text("#dialog_complete_process_purchase"), purchase.tvMessage.getText().toString());
        assertEquals(500, added());
        assertEquals(0, StoreForTests.openCount());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(purchase.isFinishing());
    }

    /** Job 3: the server holds the purchase as pending (301): the screen closes, the purchase stays open. */
    @Test
    public void serverPendingKeepsPurchaseOpen() throws Exception {
        StoreForTests.payNextFlow(StoreForTests.purchase("point_500", "tok-pending", 2));
        Activity_Purchase purchase = open("point_500");

        assertEquals(text("#pending_purchase") + "\ncode=301", dialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(purchase.isFinishing());
        assertEquals(1, StoreForTests.openCount());
        assertEquals(0, added());
    }

    /** Job 3: the server cancelled the purchase (302): it is consumed all the same, then the screen closes. */
    @Test
    public void serverCancelConsumesAndCloses() throws Exception {
        StoreForTests.payNextFlow(StoreForTests.purchase("point_500", "tok-cancel", 1));
        Activity_Purchase purchase = open("point_500");

        assertEquals(text("#cancel_purchase") + "\ncode=302", dialog());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(purchase::isFinishing);
        assertEquals(0, StoreForTests.openCount());
        assertEquals(0, added());
    }

    /** Job 3: any other server answer offers a retry, which posts again; close leaves the purchase open. */
    @Test
    public void serverErrorOffersRetry() throws Exception {
        StoreForTests.payNextFlow(StoreForTests.purchase("point_unknown", "tok-error", 0));
        Activity_Purchase purchase = open("point_unknown");

        String message = dialog();
        assertTrue(message, message.startsWith(text("#faild_save_purchase") + "\ncode=2101\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(message, dialog());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(purchase.isFinishing());
        assertEquals(1, StoreForTests.openCount());
    }

    /** A purchase the store still has pending is not sent to the server. */
    @Test
    public void storePendingIsNotCharged() throws Exception {
        StoreForTests.payNextFlow(StoreForTests.purchase("point_500", "tok-store-pending", 4));
        Activity_Purchase purchase = open("point_500");

        assertEquals(text("#pending_purchase"), dialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(purchase.isFinishing());
        assertEquals(0, added());
    }

    /** Job 4: valnorex://retrypurchase finds open purchases; the purchase screen finishes them one by one (one without order id). */
    @Test
    public void retryLinkFinishesOpenPurchases() throws Exception {
        StoreForTests.holdOpen(StoreForTests.purchase("point_500", "tok-open-1", 0));
        StoreForTests.holdOpen(StoreForTests.purchaseWithoutOrderId("point_1000", "tok-open-2"));
        Activity_Web web = web();
        link(web, "valnorex://retrypurchase");
        Activity_Purchase purchase = follow(web);
        assertEquals("", purchase.getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));

        assertEquals(text("#continue_purchase"), dialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text("#dialog_complete_purchase"), dialog());
        assertEquals(500, added());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text("#dialog_complete_purchase"), dialog());
        assertEquals(1500, added());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(purchase.isFinishing());
        assertEquals(0, StoreForTests.openCount());
    }

    /** Job 4: the main screen's first start checks silently for open purchases and hands them to the purchase screen. */
    @Test
    public void mainStartFindsOpenPurchase() throws Exception {
        StoreForTests.holdOpen(StoreForTests.purchase("point_500", "tok-main", 0));
        boolean[] loaded = {false};
        com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager.getInstance().start(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        // a fresh process: the login-bonus chain that leads to the check has not run yet
        java.lang.reflect.Field bonus = Activity_Main.class.getDeclaredField("loginBonus");
        bonus.setAccessible(true);
        bonus.set(null, true);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();

        Activity_Purchase purchase = follow(main);
        assertEquals("", purchase.getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
        assertEquals(text("#continue_purchase"), dialog());
    }

    /** Job 4: the open-purchase check answers none, busy (a second check meanwhile) and error (no store). */
    @Test
    public void openPurchaseCheckNoneBusyError() throws Exception {
        Activity_Web web = web();
        web.checkIncompletePurchese(false);
        web.checkIncompletePurchese(false);
        assertEquals("処理中です", dialog());
        assertEquals("未完了の購入はありませんでした", dialog());
        press(DialogInterface.BUTTON_POSITIVE);

        StoreForTests.setupAnswers(3);
        web.checkIncompletePurchese(false);
        assertEquals("未完了の購入の確認に失敗しました", dialog());
        assertFalse(shadowOf(web).peekNextStartedActivity() != null);
    }
}
