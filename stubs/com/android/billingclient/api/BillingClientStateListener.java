// Stand-in for the interface of the same name in Google Play Billing 3.x. Maven Central serves no
// usable version of the billing library, so this plain interface carries only what the app uses.
package com.android.billingclient.api;

/**
 * Hears the outcome of BillingClient.startConnection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
