// Stand-in for Play Billing's PurchasesUpdatedListener (see BillingClient.java). purchases is null when
// a flow ends without a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
