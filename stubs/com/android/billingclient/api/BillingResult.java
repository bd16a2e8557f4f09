// Stand-in for the class of the same name in Google Play Billing 3.x. Maven Central serves no usable
// version of the billing library, so this plain class carries only the members the app calls.
package com.android.billingclient.api;

/**
 * Response code and debug message of one billing call. 0 is OK, 1 is USER_CANCELED, -2 is
 * FEATURE_NOT_SUPPORTED, as in the real library.
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getDebugMessage() {
        return this.debugMessage;
    }
}
