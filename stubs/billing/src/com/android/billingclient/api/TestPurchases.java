// Test hook of the Play Billing stand-in (see BillingClient.java). Only tests call it: the app and its
// start never do, so the stand-in answers unpaid. give(...) makes a purchase owned (queryPurchasesAsync
// lists it) and makes a billing flow for its product end with it; clear() forgets every given purchase.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class TestPurchases {
    private static final List<Purchase> given = new ArrayList<>();

    private TestPurchases() {
    }

    /** Hands the stand-in a purchase: its original JSON (see Purchase.java) and its signature. */
    public static synchronized Purchase give(String originalJson, String signature) throws JSONException {
        Purchase purchase = new Purchase(originalJson, signature);
        given.add(purchase);
        return purchase;
    }

    public static synchronized void clear() {
        given.clear();
    }

    static synchronized List<Purchase> ofType(String productType) {
        // Every product the stand-in sells is a subscription.
        return BillingClient.ProductType.SUBS.equals(productType) ? new ArrayList<>(given) : new ArrayList<>();
    }

    static synchronized List<Purchase> ofProduct(String productId) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : given) {
            if (purchase.getProducts().contains(productId)) {
                found.add(purchase);
            }
        }
        return found;
    }

    static synchronized void acknowledge(String purchaseToken) {
        for (Purchase purchase : given) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.setAcknowledged();
            }
        }
    }
}
