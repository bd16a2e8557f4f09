// Stand-in for the interface of the same name in Google Play Billing 3.x. Maven Central serves no
// usable version of the billing library, so this plain interface carries only what the app uses.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the end of a purchase flow. The list is null when nothing was bought.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
