// Stand-in for the class of the same name in Google Play Billing 3.x. Maven Central serves no usable
// version of the billing library, so this plain class carries only the members the app calls.
package com.android.billingclient.api;

/**
 * What one purchase flow is to buy and, for an upgrade, which subscription it replaces.
 */
public class BillingFlowParams {
    private SkuDetails skuDetails;
    private String oldSku;
    private String oldPurchaseToken;

    public String getSku() {
        return this.skuDetails.getSku();
    }

    public String getOldSku() {
        return this.oldSku;
    }

    public String getOldSkuPurchaseToken() {
        return this.oldPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String oldSku;
        private String oldPurchaseToken;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            this.oldSku = oldSku;
            this.oldPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = this.skuDetails;
            params.oldSku = this.oldSku;
            params.oldPurchaseToken = this.oldPurchaseToken;
            return params;
        }
    }
}
