// Stand-in for the Google Play Billing library (com.android.billingclient:billing), which cannot be had here.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
