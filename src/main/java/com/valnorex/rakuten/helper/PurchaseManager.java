/*
 * Wraps a Google Play BillingClient for one-time in-app products. The factory builds the client,
 * and connect establishes the connection on demand before the other operations talk to the store.
 * Product details are fetched with queryItem and bought with startPurchase, whose result arrives
 * later through onPurchasesUpdated. Bought items are consumed with completePurchase, and purchases
 * still owned can be found through checkIncompletePurchese. Response code 0 is the billing
 * library's OK code, and every other code is routed to a callback's error or failure method.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {

    private PurchaseManager() {  }

    private BillingClient billingClient;
    private Context context;
    /**
     * Guards checkIncompletePurchese against overlapping checks; it is cleared when the query
     * answers or the connection reports an error.
     */
    private boolean isBusyIncompletePurchese = false;
    /**
     * Receiver for asynchronous purchase results, replaced on each startPurchase call.
     */
    private BillingCallback billingCallback;


    /**
     * init() runs immediately. A null context makes the billing builder throw.
     */
    static public PurchaseManager CreatePurchaseManager(Context context) {
        PurchaseManager pm = new PurchaseManager();
        pm.context = context;
        pm.init();
        return pm;
    }


    /**
     * Connects if needed, then queries owned in-app purchases and reports busy, none or exist. The
     * query's BillingResult is not inspected, so any empty list is reported as none.
     */
    public void checkIncompletePurchese(CheckIncompletePurcheseCallback callback) {
        if (isBusyIncompletePurchese) {
            callback.busy();
            return;
        }
        isBusyIncompletePurchese = true;

        connect(new ConnectCallback() {
            @Override
            public void connected() {
                getRemainingPurchase(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        isBusyIncompletePurchese = false;
                        if (purchases.isEmpty()) {
                            callback.none();
                        } else {
                            callback.exist(purchases);
                        }
                    }
                });
            }

            @Override
            public void error(int responseCode, String debugMessage) {
                isBusyIncompletePurchese = false;
                callback.error(responseCode, debugMessage);
            }
        });
    }

    /**
     * Outcome of checkIncompletePurchese; exactly one method is called per check that gets past
     * the busy test.
     */
    public interface CheckIncompletePurcheseCallback {
        public void busy();
        public void exist(List<Purchase> purchases);
        public void none();
        public void error(int responseCode, String debugMessage);
    }

    public void closeConnection() {
        billingClient.endConnection();
    }

    /**
     * Consumes the purchase by its token, which lets a one-time product be bought again. Success
     * is reported only for response code 0, and every other code goes to faild.
     */
    public void completePurchase(Purchase purchase, CompleteCallback callback) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                if (billingResult.getResponseCode() == 0) {
                    callback.success(billingResult, outToken);
                } else {
                    callback.faild(billingResult);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public interface CompleteCallback {
        public void success(BillingResult billingResult, String outToken);
        public void faild(BillingResult billingResult);
    }

    /**
     * Calls connected synchronously when the client is already ready; otherwise the result arrives
     * through the state listener.
     */
    public void connect(ConnectCallback callback) {
        if (isConnected()) {
            callback.connected();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        callback.connected();
                    } else {
                        callback.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The library can report a disconnection at any time after setup, so this
                    // error with code -1 may follow an earlier connected call on the same
                    // callback.
                    callback.error(-1, "billing service disconnected");
                }
            });
        }

    }

    public interface ConnectCallback {
        public void connected();
        public void error(int responseCode, String debugMessage);
    }

    /**
     * Lists only in-app product purchases; subscriptions are not queried.
     */
    public void getRemainingPurchase(PurchasesResponseListener responseListener) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                responseListener);
    }

    /**
     * Pending purchases for one-time products must be enabled before the client can be built. This
     * object is registered as the purchase listener, so flow results reach onPurchasesUpdated.
     */
    public void init() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }


    public boolean isConnected() {
        return billingClient.isReady();
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            if (billingCallback == null) {
                return;
            }
            billingCallback.success(billingResult, purchases);
        } else {
            if (billingCallback == null) {
                return;
            }
            billingCallback.faild(billingResult);
        }
    }

    public interface BillingCallback {
        public void success(BillingResult billingResult, List<Purchase> purchases);
        public void faild(BillingResult billingResult);
    }

    /**
     * Looks up one in-app product by id. An OK response with no details, as for an id the store
     * does not know, is reported as faild.
     */
    public void queryItem(String targetProductId, QueryItemListCallback callback) {
        QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(targetProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                if (billingResult.getResponseCode() == 0) {
                    List<ProductDetails> productDetails = productDetailsResult.getProductDetailsList();
                    if (productDetails != null && !productDetails.isEmpty()) {
                        callback.success(billingResult, productDetails);
                    } else {
                        callback.faild(billingResult);
                    }
                } else {
                    callback.faild(billingResult);
                }
            }
        };
        billingClient.queryProductDetailsAsync(query, listener);
    }

    public interface QueryItemListCallback {
        public void success(BillingResult billingResult, List<ProductDetails> productDetails);
        public void faild(BillingResult billingResult);
    }

    /**
     * The callback is stored before launching so that onPurchasesUpdated can find it when the
     * result arrives. A true return only means the purchase screen launched; the outcome comes
     * later through the callback.
     */
    public boolean startPurchase(Activity activity, ProductDetails productDetails, BillingCallback callback) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()))
                .build();

        billingCallback = callback;
        BillingResult result = this.billingClient.launchBillingFlow(activity, billingFlowParams);

        return result.getResponseCode() == 0;
    }



}
