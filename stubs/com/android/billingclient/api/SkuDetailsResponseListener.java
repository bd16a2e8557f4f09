// Stand-in for the interface of the same name in Google Play Billing 3.x. Maven Central serves no
// usable version of the billing library, so this plain interface carries only what the app uses.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the answer of BillingClient.querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
