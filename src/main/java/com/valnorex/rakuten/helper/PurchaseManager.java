package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.emoji2.text.r_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.z_2;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import f2.c_2;
import f2.f_2;
import f2.g0_2;
import f2.k_2;
import f2.l_2;
import f2.m_2;
import f2.n;
import f2.o_2;
import f2.p_2;
import f2.q_2;
import f2.y_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Instances are created only through CreatePurchaseManager. This object is registered as the
 * purchases-updated listener in init(), so onPurchasesUpdated arrives here.
 */
public class PurchaseManager implements n {

    private PurchaseManager() {  }

    private f2.a_2 billingClient;
    private Context context;
    private boolean isBusyIncompletePurchese = false;
    private BillingCallback billingCallback;


    /**
     * init() runs immediately. A null context leaves billingClient null, and later calls such as
     * isConnected would throw NullPointerException.
     */
    static public PurchaseManager CreatePurchaseManager(Context context) {
        PurchaseManager pm = new PurchaseManager();
        pm.context = context;
        pm.init();
        return pm;
    }


    /**
     * Only one check at a time; a second caller gets busy(). The flag is cleared on the query
     * response or on a connect error.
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
                getRemainingPurchase(new m_2() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull f2.e_2 billingResult, @NonNull List<Purchase> purchases) {
                        // Cleared before the callback, so the callback may start another check.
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

    public interface CheckIncompletePurcheseCallback {
        public void busy();
        public void exist(List<Purchase> purchases);
        public void none();
        public void error(int responseCode, String debugMessage);
    }

    public void closeConnection() {
        billingClient.b();
    }

    public void completePurchase(Purchase purchase, CompleteCallback callback) {
        JSONObject jsonObj = purchase.c;
        // The token is taken from "token", falling back to "purchaseToken".
        String pt = jsonObj.optString("token", jsonObj.optString("purchaseToken"));
        if (pt == null) {
            j5.b_2.u("Purchase token must be set");
            return;
        }

        r_2 consumeParams = new r_2(1);
        consumeParams.b = pt;
        f_2 listener = new f_2() {
            @Override
            public void onConsumeResponse(@NonNull f2.e_2 billingResult, @NonNull String outToken) {
                // A result code of 0 counts as success. Any other code goes to faild.
                if (billingResult.a == 0) {
                    callback.success(billingResult, outToken);
                } else {
                    callback.faild(billingResult);
                }
            }
        };
        billingClient.a(consumeParams, listener);
    }

    public interface CompleteCallback {
        public void success(f2.e_2 billingResult, String outToken);
        public void faild(f2.e_2 billingResult);
    }

    /**
     * When already connected, connected() is called synchronously. A later service disconnect
     * reports error(-1, ...) even after connected() was delivered.
     */
    public void connect(ConnectCallback callback) {
        if (isConnected()) {
            callback.connected();
        } else {
            billingClient.e(new c_2() {
                @Override
                public void onBillingSetupFinished(f2.e_2 billingResult) {
                    if (billingResult.a == 0) {
                        callback.connected();
                    } else {
                        callback.error(billingResult.a, billingResult.c);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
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
     * When g returns null, the listener is called here directly. That is what lets
     * checkIncompletePurchese clear its busy flag on that path.
     */
    public void getRemainingPurchase(m_2 responseListener) {
        f2.b_2 bClient = (f2.b_2)billingClient;
        bClient.getClass();
        if (f2.b_2.g(new y_2(bClient, responseListener), 30000L, new z_2(4, bClient, responseListener), bClient.l(),
                bClient.f()) == null) {
        	f2.e_2 result = bClient.o();
            bClient.z(zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC, 9, result);
            com.google.android.gms.internal.play_billing.e_2 defaultList = zzbw.b;
            responseListener.onQueryPurchasesResponse(result, com.google.android.gms.internal.play_billing.h.e);
        }
    }

    public void init() {
        Context context = this.context;
        androidx.emoji2.text.f_2 builder = new androidx.emoji2.text.f_2(context);

        // Registers this instance as the listener, so purchase updates reach onPurchasesUpdated.
        builder.c = this;
        builder.a = new dd.n(4);

        if (context == null) {
            j5.b_2.u("Please provide a valid Context.");
            return;
        }

        PurchaseManager purchaseManager = (PurchaseManager)builder.c;
        if (purchaseManager == null) {
            j5.b_2.u("Please provide a valid listener for purchases updates.");
            return;
        }

        dd.n pendingParams = (dd.n)builder.a;
        if (pendingParams == null) {
            j5.b_2.u("Pending purchases for one-time products must be supported.");
            return;
        }
        pendingParams.getClass();

        PurchaseManager pm = (PurchaseManager) builder.c;

        f2.b_2 bClient;
        if (pm != null) {
            if (builder.a()) {
                bClient = new g0_2(pendingParams, context, (PurchaseManager) builder.c, builder);
            } else {
                bClient = new f2.b_2(pendingParams, context, (PurchaseManager) builder.c, builder);
            }
        } else if (builder.a()) {
            bClient = new g0_2(pendingParams, context, builder);
        } else {
            bClient = new f2.b_2(pendingParams, context, builder);
        }
        billingClient = bClient;
    }


    /**
     * The cast holds because init() assigns only f2.b_2 or g0_2, which is assignable to it.
     */
    public boolean isConnected() {
        f2.b_2 bClient = (f2.b_2)billingClient;
        bClient.getClass();
        boolean w = bClient.w();
        return w;
    }


    /**
     * Success requires code 0 and a non-null list. Updates arriving before any startPurchase are
     * dropped, because billingCallback is still null.
     */
    @Override
    public void onPurchasesUpdated(@NonNull f2.e_2 billingResult, List<Purchase> purchases) {
        if (billingResult.a == 0 && purchases != null) {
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
        public void success(f2.e_2 billingResult, List<Purchase> purchases);
        public void faild(f2.e_2 billingResult);
    }

    public void queryItem(String targetProductId, QueryItemListCallback callback) {
        r_2 productParams = new r_2(2);
        productParams.b = targetProductId;
        // A null id logs and returns without ever calling the callback. The same holds for every
        // logged error below.
        if (targetProductId == null) {
            j5.b_2.u("Product id must be provided.");
            return;
        }
        ImmutableList productList = ImmutableList.of(new p_2(productParams));
        o_2 qparams = new o_2();

        if (productList != null && !productList.isEmpty()) {
            Set<String> productsTypeSet = new HashSet<>();
            for (Object productParams2 : productList) {
                p_2 params = (p_2) productParams2;
                params.getClass();
                productsTypeSet.add("inapp");
            }
            if (productsTypeSet.size() > 1) {
                j5.b_2.u("All products should be of the same product type.");
            } else {
                qparams.a = zzbw.s(productList);
                if (qparams.a == null) {
                    j5.b_2.u("Product list must be set to a non empty list.");
                } else {
                    o_2 query = new o_2();
                    query.a = qparams.a;
                    l_2 listener = new l_2() {
                        @Override
                        public void onProductDetailsResponse(f2.e_2 billingResult, q_2 productDetailsResult) {
                            // Code 0 with an empty or null detail list still goes to faild.
                            if (billingResult.a == 0) {
                                List<k_2> productDetails = productDetailsResult.a;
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
                    billingClient.d(query, listener);
                    return;
                }
            }
        } else {
            j5.b_2.u("Product list cannot be empty.");
        }
    }

    public interface QueryItemListCallback {
        public void success(f2.e_2 billingResult, List<k_2> productDetails);
        public void faild(f2.e_2 billingResult);
    }

    /**
     * Returns true only when launching the flow gives code 0. The purchase outcome arrives later
     * through callback.
     */
    public boolean startPurchase(Activity activity, k_2 productDetails, BillingCallback callback) {

        a1.d_2 detailsParams = new a1.d_2(9, false);
        detailsParams.b = productDetails;
        if (productDetails.a() != null) {
            k_2 productDetails2 = productDetails;
            productDetails2.a().getClass();
            String offerToken = productDetails2.a().c;
            // The offer token is copied only when present. Without it the params carry the product
            // details alone.
            if (offerToken != null) {
                detailsParams.c = offerToken;
            }
        }
        k_2 productDetails3 = (k_2) detailsParams.b;
        if (productDetails3 == null) {
            twitter4j.a_2.g("ProductDetails is required for constructing ProductDetailsParams.");
            return false;
        }

        ImmutableList productDetailsParamsList = ImmutableList.of(new f2.d_2(detailsParams));
        ArrayList productDetailsParamsList2 = new ArrayList<>(productDetailsParamsList);
        boolean containsOfferToken = !productDetailsParamsList2.isEmpty();
        if (!containsOfferToken) {
            j5.b_2.u("Details of the products must be provided.");
            return false;
        }

        // Checks that the list contains valid cart params.
        for (Iterator productDetailsIterator = productDetailsParamsList2.iterator(); productDetailsIterator.hasNext();) {
            f2.d_2 productDetailsParams = (f2.d_2) productDetailsIterator.next();
            if (productDetailsParams == null) {
                j5.b_2.u("ProductDetailsParams cannot be null.");
                return false;
            }
        }

        bc.h billingFlowParamsBuilder = new bc.h();
        // Set from whether the first product's JSON has a non-empty packageName.
        billingFlowParamsBuilder.a_3 = containsOfferToken && !((f2.d_2) productDetailsParamsList2.get(0)).a.b.optString("packageName").isEmpty();

        boolean hasOldPurchaseDetails = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
        if (hasOldPurchaseDetails && !TextUtils.isEmpty(null)) {
            j5.b_2.u("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            return false;
        }

        dd.n updateParamsBuilder = new dd.n(3);
        billingFlowParamsBuilder.b = updateParamsBuilder;
        billingFlowParamsBuilder.d = new ArrayList<>();
        billingFlowParamsBuilder.c = zzbw.s(productDetailsParamsList2);

        // Stored before launching so updates from this flow reach this caller. It replaces any
        // earlier callback.
        billingCallback = callback;
        f2.e_2 result = this.billingClient.c(activity, billingFlowParamsBuilder);

        return result.a == 0;
    }



}
