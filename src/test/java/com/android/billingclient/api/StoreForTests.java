package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test-side hand on the billing stand-in's store (package-private state): only tests make it paid.
 */
public final class StoreForTests {
    private StoreForTests() { }

    /** A receipt as the store writes it; purchaseState 0 bought, 4 pending. */
    public static Purchase purchase(String productId, String token, int purchaseState) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.0000-" + token)
                .put("packageName", "com.valnorex.rakuten")
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", purchaseState)
                .put("purchaseToken", token);
        return new Purchase(json.toString(), "c2lnbmF0dXJl+/==");
    }

    /** A purchase whose receipt carries no order id (as a promotion code's has none). */
    public static Purchase purchaseWithoutOrderId(String productId, String token) throws JSONException {
        JSONObject json = new JSONObject(purchase(productId, token, 0).getOriginalJson());
        json.remove("orderId");
        return new Purchase(json.toString(), "c2lnbmF0dXJl+/==");
    }

    /** The next launched purchase flow is paid with this purchase instead of cancelled. */
    public static void payNextFlow(Purchase purchase) {
        BillingClient.nextPurchase = purchase;
    }

    /** The store holds this purchase unconsumed, as after a flow the app did not finish. */
    public static void holdOpen(Purchase purchase) {
        BillingClient.openPurchases.add(purchase);
    }

    public static int openCount() {
        return BillingClient.openPurchases.size();
    }

    /** Store setup answers this code from now on (0 = OK). */
    public static void setupAnswers(int responseCode) {
        BillingClient.setupResponseCode = responseCode;
    }

    public static void reset() {
        BillingClient.nextPurchase = null;
        BillingClient.openPurchases.clear();
        BillingClient.setupResponseCode = 0;
    }
}
