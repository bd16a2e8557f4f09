// Stand-in for the class of the same name in Google Play Billing 3.x. Maven Central serves no usable
// version of the billing library, so this plain class carries only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's JSON ("productId", "purchaseToken", "packageName"). The
 * stand-in client never makes one itself: only a test builds purchases and hands them to
 * BillingClient.setPurchasesForTest.
 */
public class Purchase {
    private final JSONObject parsedJson;

    /**
     * The signature is not checked: the stand-in has no store key to check it against.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return this.parsedJson.optString("productId");
    }

    public String getPurchaseToken() {
        return this.parsedJson.optString("token", this.parsedJson.optString("purchaseToken"));
    }

    public String getPackageName() {
        return this.parsedJson.optString("packageName");
    }

    /**
     * Answer of BillingClient.queryPurchases.
     */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return this.billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return this.purchasesList;
        }
    }
}
