/*
 * Connects a BillingManager, created with the given Activity, to the backend and to registered
 * PurchaseListener objects. When billing setup finishes, listeners get onStateRefreshed, and
 * purchases are fetched if in-app payments are supported. Loaded purchases are checked against
 * per-token "sent" marks in the shared preferences, and the rest go to the server in one
 * subscription request. A 200 reply applies any returned config to AppConfig and marks those
 * purchases as sent, and listeners then get onPurchasesSynced. The static helpers give the list
 * adapters the version flag and show the dialog for locked content.
 */
package com.tordemex.tablet.library.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.ImpressumActivity;
import com.tordemex.tablet.library.billing.BillingManager;
import com.tordemex.tablet.library.data.requests.ApiRequests;
import com.tordemex.tablet.library.storage.RequestQueueHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager, der nur dafuer verwendet wird, um  Billing Events zu verarbeiten und
 * bei Kaeufen den vorhaltenden Server upzudaten.
 *
 */
public class PurchaseManager implements BillingManager.BillingListener {

    private Activity activity;

    public interface PurchaseListener {
        public void onStateRefreshed();

        public void onPurchasesSynced();
    }

    /**
     * A HashSet, so adding the same listener twice registers it once, and adding, removing and
     * iterating all synchronize on it. Callbacks must not add or remove listeners themselves,
     * because the set is being iterated while they run.
     */
    private final Set<PurchaseListener> listeners = new HashSet<>();

    private com.tordemex.tablet.library.billing.BillingManager billing;

    /**
     * Returns 1 in the full version and 0 otherwise. List adapters show a lock on rows whose ZLOCK
     * value is greater, so ZLOCK 1 is locked only in the lite version.
     */
    public static int getVersionFlag(Context context) {
        boolean full = AppConfig.getInstance(context).isFullVersion();
        if (full) {

            return 1;

        }
        return 0;
    }


    private void fetchPurchases() {
        Log.e ("APP", "will fetchPurchases();");
        billing.fetchPurchases();
    }


    /**
     * A purchase counts as sent once "purchase_" plus its getPurchaseToken() value maps to "sent" in the shared
     * preferences.
     */
    private boolean isPurchaseSent(Purchase purchase) {

        SharedPreferences sp = EnvironmentConfig.getPreferences(activity);
        String result = sp.getString("purchase_" + purchase.getPurchaseToken(),"");

        return "sent".equals(result);

    }

    private void markPurchaseSent(Purchase purchase) {

        SharedPreferences sp = EnvironmentConfig.getPreferences(activity);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following isPurchaseSent sees the mark.
        sp.edit().putString("purchase_" + purchase.getPurchaseToken(), "sent").apply();

    }


    /**
     * The context must be able to show a dialog, such as an Activity. The positive button opens
     * ImpressumActivity and dismisses the dialog.
     */
    public static void showFreeVersionDialog(Context context) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.freeversion_restriction_title);
        builder.setMessage(R.string.freeversion_restriction_message);
        builder.setPositiveButton(R.string.freeversion_restriction_goto, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(context, ImpressumActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        Log.e("APP", "onPurchaseListDidChange: items: " + purchases.size() );

        if (purchases != null && purchases.size() > 0) {
            Log.e("APP", "send purchases to server....");

            final List<Purchase> toSend = new ArrayList<>();

            // Purchases the server has already acknowledged are skipped, so only new ones are
            // sent.
            for (Purchase purchase : purchases) {
                if (isPurchaseSent(purchase)) {
                    Log.e("APP", "SKIP Purchase, already sent");
                    continue;
                }

                toSend.add(purchase);
            }


            JsonObjectRequest request = ApiRequests.buildSubscriptionRequest(activity, toSend,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("APP", "getSubscriptionRegisterRequest: -> RESPONSE " + response.toString(4));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Purchases are marked only on a 200 reply. On any other code or a
                            // network error they stay unmarked and are sent again the next time
                            // purchases load.
                            if (response.optInt("code") == 200) {
                                // erfolgreich, Kaeufe als gesendet markieren

                                if (response.has("config")) {

                                    JSONObject config = response.optJSONObject("config");


                                    if (config != null) {
                                        // setConfig saves the returned config and broadcasts
                                        // APP_CONFIG_CHANGED, so config-driven parts such as the
                                        // tile list refresh.
                                        AppConfig.getInstance(activity).setConfig(config);

                                    }
                                }

                                for (Purchase sentPurchase : toSend) {
                                    markPurchaseSent(sentPurchase);

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError s) {
                            Log.e("APP", "error " + s);
                        }
                    });

            if (request != null) {
                RequestQueueHolder.getInstance(activity).addToRequestQueue(request);
            }
        }


        // Runs right after the request is enqueued, so listeners get onPurchasesSynced before the
        // server has answered. Changes from the reply arrive later through AppConfig.
        if (listeners.size() > 0) {

            synchronized (listeners) {
                // alle listener darüber informieren, dass sich der billing status geändert hat.
                for (PurchaseListener listener : listeners) {
                    listener.onPurchasesSynced();
                }

            }
        }

    }

    public PurchaseManager(Activity activity) {
        this.activity = activity;

        billing = new BillingManager(this.activity, this);

    }

    @Override
    public void onSetupFinished() {

        if (listeners.size() > 0) {

            synchronized (listeners) {
                // alle listener darüber informieren, dass sich der billing status geändert hat.
                for (PurchaseListener listener : listeners) {
                    listener.onStateRefreshed();
                }

            }
        }


        // Purchases are fetched only when the device supports in-app payments; otherwise this
        // method never leads to onPurchasesLoaded.
        if (billing.areInAppPaymentsSupported()) {

          fetchPurchases();

        }



    }

    public void addListener(PurchaseListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public BillingManager getBillingManager() {
        return billing;
    }

    public void launchPurchase(final SkuDetails skuDetails, Purchase oldPurchase) {

    billing.launchPurchaseFlow(skuDetails, oldPurchase);	}



    public void removeListener(PurchaseListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


}
