// Stand-in for the class of the same name in Google Play Billing 3.x. Maven Central serves no usable
// version of the billing library, so this plain class carries only the members the app calls. It
// takes no money and lets no purchase or licence check pass: it lists its own small catalogue,
// answers with no purchases, and every launched purchase flow ends as cancelled by the user. Only a
// test's own call to setPurchasesForTest makes it report purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects at once and answers on the main thread, like the real client's callbacks.
 */
public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * The products the stand-in store lists: SKU, type, title, price.
     */
    private static final String[][] CATALOGUE = {
            {"com.tordemex.pauliuniversal.abo.allcontent", "subs", "Alle Inhalte", "34,99 €"},
            {"com.tordemex.pauliuniversal.abo.monthly", "subs", "Alle Inhalte (1 Monat)", "3,99 €"},
            {"com.tordemex.pauliuniversal.abo.yearly", "subs", "Alle Inhalte (12 Monate)", "29,99 €"},
    };

    /**
     * Purchases that queryPurchases reports. Empty unless a test has called setPurchasesForTest.
     */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /**
     * For tests only: what the last launched purchase flow was to buy and replace, or null.
     */
    public static BillingFlowParams lastFlowForTest;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the purchases every client reports from now on. Null or an empty list
     * clears them.
     */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        synchronized (testPurchases) {
            testPurchases.clear();
            if (purchases != null) {
                testPurchases.addAll(purchases);
            }
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    /**
     * Only subscriptions are supported.
     */
    public BillingResult isFeatureSupported(String feature) {
        if ("subscriptions".equals(feature)) {
            return new BillingResult(OK, "");
        }
        return new BillingResult(FEATURE_NOT_SUPPORTED, "Feature not supported by the stand-in: " + feature);
    }

    /**
     * Answers with the catalogue entries of the asked type whose SKU was asked for; SKUs it does
     * not know are left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (product[1].equals(params.getSkuType()) && params.getSkusList().contains(product[0])) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", product[0]);
                    json.put("type", product[1]);
                    json.put("title", product[2]);
                    json.put("price", product[3]);
                    details.add(new SkuDetails(json.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases;
        synchronized (testPurchases) {
            purchases = new ArrayList<>(testPurchases);
        }
        return new Purchase.PurchasesResult(new BillingResult(OK, ""), purchases);
    }

    /**
     * The flow "launches", but nothing is bought: the listener hears USER_CANCELED with no
     * purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlowForTest = params;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingClient.this.listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "The stand-in store sells nothing"), null);
            }
        });
        return new BillingResult(OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Pending purchases need no handling here: the stand-in never makes a purchase.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this.listener);
        }
    }
}
