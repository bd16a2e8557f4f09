/*
 * Wraps a Play Billing client for one activity: it connects when constructed, reports setup to a
 * BillingListener, then loads owned subscription purchases into an in-memory cache that
 * getPurchase searches. Every operation that needs the service goes through runWhenReady.
 * runWhenReady runs the work at once when connected, or starts a new connection and runs the work
 * only after a successful setup. Purchases completed through launchPurchaseFlow come back through
 * onPurchasesUpdated and are appended to the same cache. Both paths hand the whole list to the
 * listener's onPurchasesLoaded. The connected flag and responseCode are written only by the
 * connection callbacks.
 */
package com.tordemex.tablet.library.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final Activity activity;
    private BillingClient billingClient;
    /**
     * Cache of known purchases. handleFetchedPurchases replaces it wholesale and
     * onPurchasesUpdated appends to it. The same list object is passed to the listener, so later
     * changes are visible to any caller that keeps it.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private final BillingListener listener;
    /**
     * Set true only by a setup result of 0 and cleared by onBillingServiceDisconnected. It starts
     * false, so the first runWhenReady call connects.
     */
    private boolean connected;
    /**
     * Holds -1 until the first setup callback arrives, then the last setup response code, whether
     * or not that code was 0.
     */
    private int responseCode = -1;

    public BillingManager(Activity act, BillingListener listener) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = act;
        this.listener = listener;
        BillingClient.Builder clientData = BillingClient.newBuilder(activity);
        clientData.setListener(this);
        clientData.enablePendingPurchases();
        this.billingClient = clientData.build();
        // The listener hears onSetupFinished before the purchase query starts. By then connected
        // is true, so fetchPurchases runs its query directly instead of reconnecting. If setup
        // fails, neither step runs.
        this.connect(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.listener.onSetupFinished();
                Log.d("BillingManager", "Setup successful. will fetchPurchases()");
                fetchPurchases();
            }
        });
    }

    /**
     * If setup fails, the runnable is never run and the caller gets no error. Each call made while
     * disconnected starts its own connection attempt.
     */
    private void runWhenReady(Runnable runnable) {
        if (connected)
        {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    private void handleFetchedPurchases(List<Purchase> purchaseList) {
        Log.e("TAG", "fetchPurchasesCompleted");
        if (billingClient == null) {
            Log.w("BillingManager", "Billing client was null - quitting");
            return;
        }
        Log.e("BillingManager", "fetchPurchasesCompleted successful items: " + purchaseList.size());
        // Replaces rather than merges, so a fetch drops anything onPurchasesUpdated appended
        // earlier. With an empty list the listener is still called, with an empty cache.
        purchases.clear();
        purchases.addAll(purchaseList);
        listener.onPurchasesLoaded(purchases);
    }

    private void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases2) {
        // 0 and 1 are the billing library's OK and user-cancelled response codes.
        if (billingResult.getResponseCode() == 0) {
            if (purchases2 == null) {
                Log.d("BillingManager", "onPurchasesUpdated, with Code OK, but null list");
                return;
            } else {
                // Appends without clearing, so the cache holds the previously fetched purchases
                // plus the new ones, with no duplicate check.
                Iterator<Purchase> iterator = purchases2.iterator();
                while (iterator.hasNext()) {
                    this.addPurchase(iterator.next());
                }
                this.listener.onPurchasesLoaded(this.purchases);
                return;
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            return;
        } else {
            // Any other code is only logged: the listener is not called and the cache is
            // unchanged.
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }

    public boolean areInAppPaymentsSupported() {
        // Called on billingClient directly, not through runWhenReady, so it relies on an existing
        // connection. Any non-zero code gives false.
        BillingResult billingResult = this.billingClient.isFeatureSupported("inAppItemsOnVr");
        if (billingResult.getResponseCode() != 0) {
            Log.e("BillingManager", "areInAppPaymentsSupported() got an error response: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
        if (billingResult.getResponseCode() != 0) {
            return false;
        }
        return true;
    }

    public boolean areSubscriptionsSupported() {
        // fetchPurchases calls this from inside runWhenReady, so there the client is already
        // connected. Any non-zero code gives false.
        BillingResult billingResult = this.billingClient.isFeatureSupported("subscriptions");
        if (billingResult.getResponseCode() != 0) {
            Log.e("BillingManager", "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
        if (billingResult.getResponseCode() != 0) {
            return false;
        }
        return true;
    }

    /**
     * The query waits for a connection. Its result goes straight to the caller's listener and
     * never touches the purchase cache.
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener)
    {
        this.runWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                paramsBuilder.setSkusList(skuList);
                paramsBuilder.setType(skuType);
                BillingManager.this.billingClient.querySkuDetailsAsync(paramsBuilder.build(), listener);
            }
        });
    }

    public void fetchPurchases() {
        Log.e("APP", "fetchPurchases......");
        this.runWhenReady(new Runnable() {
            @Override
            public void run() {
                long timeQueryStarted = System.currentTimeMillis();
                List<Purchase> allPurchases = new ArrayList<Purchase>();

                // Check for subscription support and query its purchases if supported
                if (BillingManager.this.areSubscriptionsSupported())
                {
                    // Only subscription purchases are queried here, and queryPurchases returns its
                    // result synchronously, so in-app items never enter the cache through this
                    // path.
                    Purchase.PurchasesResult subscriptionPurchaseResult = BillingManager.this.billingClient.queryPurchases("subs");
                    Log.e("BillingManager", "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - timeQueryStarted)
                            + "ms");
                    Log.e("BillingManager", "Querying subscriptions result code: " + subscriptionPurchaseResult.getResponseCode() + " res: " + subscriptionPurchaseResult.getPurchasesList().size());
                    if (subscriptionPurchaseResult.getResponseCode() == 0) {
                        List<Purchase> subscrPurchaseList = subscriptionPurchaseResult.getPurchasesList();
                        allPurchases.addAll(subscrPurchaseList);
                    } else {
                        Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                    }
                } else {
                    Log.e("APP", "Subscriptions are NOT supported");
                }
                // Runs even when subscriptions are unsupported or the query failed. In that case
                // the cache is cleared and the listener receives an empty list.
                BillingManager.this.handleFetchedPurchases(allPurchases);
            }
        });
    }

    /**
     * Linear scan that returns the first cached purchase whose getSku() equals itemSku. Returns null
     * when nothing matches or the cache is empty.
     */
    public Purchase getPurchase(String itemSku) {
        if (this.purchases != null) {
            Iterator<Purchase> iterator = this.purchases.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                Log.e("APP", " - " + purchase.getSku());

                // A null itemSku never matches, so the scan ends by returning null.
                if (((purchase.getSku()).equals(itemSku))) {
                    return purchase;
                }
            }
        }

        return null;
    }

    /**
     * True while connected: after a setup that returned 0 and until the service disconnects.
     */
    public boolean isReady() {
        return this.connected;
    }

    /**
     * Returns -1 until the first setup has finished.
     */
    public int getBillingClientResponseCode() {
        return responseCode;
    }

    /**
     * When oldPurchase is given, its SKU and token mark the purchase being replaced; null starts a
     * plain purchase. The outcome arrives later in onPurchasesUpdated, not here.
     */
    public void launchPurchaseFlow(final SkuDetails skuDetails, final Purchase oldPurchase) {
        this.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Log.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (skuDetails != null));

                BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
                paramsBuilder.setSkuDetails(skuDetails);
                if (oldPurchase != null) {
                    paramsBuilder.setOldSku(oldPurchase.getSku(), oldPurchase.getPurchaseToken());
                }
                billingClient.launchBillingFlow(activity, paramsBuilder.build());
            }
        });
    }

    /**
     * A disconnect only clears connected; the next runWhenReady call reconnects. responseCode is
     * stored after onSuccess has run, so getBillingClientResponseCode inside onSuccess still returns the
     * previous value.
     */
    public void connect(final Runnable onSuccess) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("BillingManager", "Setup finished. Response code: " + billingResult.getResponseCode());
                // On a non-zero result, connected keeps its previous value and onSuccess is
                // dropped.
                if(billingResult.getResponseCode() == 0) {
                    connected = true;
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
                responseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * onSetupFinished fires only from the constructor's first successful setup. onPurchasesLoaded
     * fires after each fetch and each successful purchase update, always with the manager's own
     * cache list.
     */
    public interface BillingListener
    {
        void onSetupFinished();
        void onPurchasesLoaded(List<Purchase> purchases);
    }
}
