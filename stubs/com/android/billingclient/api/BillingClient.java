// Stand-in for the Google Play Billing library (com.android.billingclient:billing), which cannot be had here.
// The store it plays answers unpaid: products can be looked up, there is no open purchase, and a
// launched purchase comes back cancelled (USER_CANCELED). Nothing here makes it paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    /** Purchases the store holds unconsumed (none unless a test puts one there). */
    static final List<Purchase> openPurchases = Collections.synchronizedList(new ArrayList<>());
    /** What the next launched flow returns; null means the user cancels. Only tests set it. */
    static Purchase nextPurchase;
    /** The store's answer to a connection (OK); only tests change it. */
    static int setupResponseCode = OK;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        private ProductType() { }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build() never checks that this was called. Play Billing's
         * build() throws when pending purchases have not been enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The result is posted to the main looper without contacting any Play service.
     * onBillingServiceDisconnected is never called here, while Play Billing calls it when the
     * service connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = setupResponseCode == OK;
            stateListener.onBillingSetupFinished(new BillingResult(setupResponseCode, ready ? "" : "Billing service unavailable"));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> list = new ArrayList<>();
            synchronized (openPurchases) {
                for (Purchase p : openPurchases) {
                    if (ProductType.INAPP.equals(params.productType)) list.add(p);
                }
            }
            responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), list);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> list = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                list.add(new ProductDetails(product.productId, product.productType));
            }
            responseListener.onProductDetailsResponse(new BillingResult(OK, ""), new QueryProductDetailsResult(list));
        });
    }

    /**
     * Returns OK at once and shows no purchase screen. The activity and params are ignored, and
     * the outcome reaches the listener later on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = nextPurchase;
        nextPurchase = null;
        main.post(() -> {
            if (bought == null) {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null);
            } else {
                openPurchases.add(bought);
                List<Purchase> list = new ArrayList<>();
                list.add(bought);
                listener.onPurchasesUpdated(new BillingResult(OK, ""), list);
            }
        });
        return new BillingResult(OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> {
            boolean owned = false;
            synchronized (openPurchases) {
                for (Iterator<Purchase> it = openPurchases.iterator(); it.hasNext();) {
                    if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                        it.remove();
                        owned = true;
                        break;
                    }
                }
            }
            responseListener.onConsumeResponse(owned ? new BillingResult(OK, "")
                    : new BillingResult(ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
        });
    }
}
