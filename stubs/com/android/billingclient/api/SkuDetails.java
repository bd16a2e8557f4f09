// Stand-in for the class of the same name in Google Play Billing 3.x. Maven Central serves no usable
// version of the billing library, so this plain class carries only the members the app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store lists it, read from its JSON ("productId", "title", "price").
 */
public class SkuDetails {
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return this.parsedJson.optString("productId");
    }

    public String getTitle() {
        return this.parsedJson.optString("title");
    }

    public String getPrice() {
        return this.parsedJson.optString("price");
    }
}
