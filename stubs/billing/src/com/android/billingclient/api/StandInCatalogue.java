// Part of the Play Billing stand-in (see BillingClient.java): the products a Play Console listing would
// hold for this app. The monthly plan starts with a one-week free trial, then bills monthly; the yearly
// plan bills yearly. Prices are in US dollars.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

final class StandInCatalogue {

    private StandInCatalogue() {
    }

    static ProductDetails find(String productId) {
        switch (productId) {
            case "com.app.veganbowls.monthly":
                return subscription(productId, phase(0), phase(4_990_000));
            case "com.app.veganbowls.yearly":
                return subscription(productId, phase(39_990_000));
            default:
                return null;
        }
    }

    private static ProductDetails subscription(String productId, ProductDetails.PricingPhase... phases) {
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                productId + ":base-offer", new ProductDetails.PricingPhases(Arrays.asList(phases)));
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, Collections.singletonList(offer));
    }

    private static ProductDetails.PricingPhase phase(long priceAmountMicros) {
        String formatted = priceAmountMicros == 0 ? "Free"
                : String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
        return new ProductDetails.PricingPhase(formatted, priceAmountMicros);
    }
}
