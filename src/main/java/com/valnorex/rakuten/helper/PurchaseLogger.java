/*
 * Keeps a short local log of product prices in private shared preferences, stored as one JSON
 * array under a single key. Each add reads the whole list with Gson, drops entries registered more
 * than three days before now, appends the new entry and writes the list back.
 * saveProductDetailsList turns billing product details into such entries, taking the whole-unit
 * price from the one-time offer or else the first subscription pricing phase. Lookups by id read
 * the stored list afresh each time.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnorex.rakuten.global.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.billingclient.api.ProductDetails;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PurchaseLogger {
    private static final String MASTER_KEY = "purchase_list_data";
    private final SharedPreferences pref;

    public PurchaseLogger(Context context) {
        pref = context.getSharedPreferences("RCATCH", Prefs.PRIVATE_MODE);
    }

    /**
     * One logged product: id, whole-unit price, currency code and the time it was registered;
     * serialized field by field by Gson.
     */
    public static class PurchaseData {
        public String id;
        public Integer price;
        public String priceCode;
        public Date regDate;

        public PurchaseData(String id, Integer price, String priceCode, Date regDate) {
            this.id = id;
            this.price = price;
            this.priceCode = priceCode;
            this.regDate = regDate;
        }
    }

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
     */
    private static final long THREE_DAYS_MILLIS = 3L * 24 * 60 * 60 * 1000;
    /**
     * Pruning uses a strict greater-than, so an entry exactly 72 h old is kept while one 73 h old
     * is removed. Entries with a null regDate are never pruned. The new entry is appended after
     * pruning, so it is stored even if its own date is old, and duplicate ids are not merged.
     */
    public void addPurchaseToList(String productId, Integer price, String priceCurrencyCode, Date regDate) {
        List<PurchaseData> allPurchases = getAllPurchases();
        long nowMillis = System.currentTimeMillis();
        Iterator<PurchaseData> iterator = allPurchases.iterator();
        while (iterator.hasNext()) {
            PurchaseData data = iterator.next();
            Date dataRegDate = data.regDate;
            if (dataRegDate != null) {
                long diff = nowMillis - dataRegDate.getTime();
                if (diff > THREE_DAYS_MILLIS) {
                    iterator.remove();
                }
            }
        }
        allPurchases.add(new PurchaseData(productId, price, priceCurrencyCode, regDate));

        Gson gson = new Gson();
        String json = gson.toJson(allPurchases);
        // apply commits to memory at once and writes to disk in the background, so a following
        // getAllPurchases sees the new list.
        pref.edit().putString(MASTER_KEY, json).apply();
    }

    /**
     * Returns a fresh mutable ArrayList, empty when nothing is stored, so callers such as
     * addPurchaseToList can remove and add entries.
     */
    public List<PurchaseData> getAllPurchases() {
        String json = pref.getString(MASTER_KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<PurchaseData>>(){}.getType();
        Reader reader = new StringReader(json);
        return (List<PurchaseData>) gson.fromJson(reader, TypeToken.get(listType));
    }

    /**
     * Returns the first stored entry with the given id, which is the oldest surviving one when
     * duplicates exist, or null.
     */
    public PurchaseData getPurchaseById(String productId) {
        List<PurchaseData> allPurchases = getAllPurchases();

        for (PurchaseData data : allPurchases) {
            if (data.id != null && data.id.equals(productId)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Every product in one call shares the same registration time. Each product is written through
     * addPurchaseToList, so the stored list is read and rewritten once per product.
     */
    public void saveProductDetailsList(List<ProductDetails> productDetailsList) {
        if (productDetailsList == null || productDetailsList.isEmpty()) {
            return;
        }
        Date now = new Date();
        for (ProductDetails details : productDetailsList) {
            String productId = details.getProductId();
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            Integer priceValue = 0;
            String priceCurrencyCode = "";
            if (details.getOneTimePurchaseOfferDetails() != null) {
                // Integer division drops the fraction: 1,500,000,000 micros gives 1500, and
                // 990,000 micros gives 0.
                priceValue = (int) (details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
                priceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            } else if (offers != null && !offers.isEmpty()) {
                ProductDetails.PricingPhase offerPrice = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                priceValue = (int) (offerPrice.getPriceAmountMicros() / 1000000);
                priceCurrencyCode = offerPrice.getPriceCurrencyCode();
            }

            addPurchaseToList(productId, priceValue, priceCurrencyCode, now);

        }
    }
}
