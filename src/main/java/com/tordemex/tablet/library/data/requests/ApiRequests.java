/*
 * Builds Volley JSON requests for the app's server: device create and update, license redeem and
 * subscription registration. Each builder puts together a URL from EnvironmentConfig's API base
 * and an optional JSON body, and returns a JsonObjectRequest whose getHeaders calls addHeaders for
 * the app and credential headers. Builders return null instead of a request when a needed input is
 * missing or JSON building fails, so callers must check before queueing. Every call except device
 * create needs a device token already saved under "env_device_token", and sends it as
 * X-AppCms-Device.
 */
package com.tordemex.tablet.library.data.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.billingclient.api.Purchase;
import com.tordemex.tablet.library.WebgearingApp;
import com.tordemex.tablet.library.data.EnvironmentConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
    /**
     * Runs each time Volley asks for headers, so EnvironmentConfig and the user agent fields are
     * read when the request is sent, not when it is built.
     */
    private static void addHeaders(Context context, Map<String, String> headers) {
        headers.put("User-Agent", WebgearingApp.userAgent);
        headers.put("X-App-Version", WebgearingApp.legacyUserAgent);

        EnvironmentConfig env = EnvironmentConfig.getInstance(context);
        headers.put("X-AppCms-App", env.getApiId());
        headers.put("x-wgpush-app", env.getApiId());
        headers.put("x-wgpush-secret", env.getApiSecret());
    }

    /**
     * This is the only builder that needs no stored device token. Its body also carries the
     * platform field, which the update body leaves out.
     */
    public static JsonObjectRequest buildDeviceCreateRequest(final Context context, JSONObject deviceInfo, String pushtoken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject data = new JSONObject();
        try {
            data.put("platform", "android");
            // A non-null deviceInfo is changed in place, so the caller's object gains the env,
            // bundle and build keys.
            JSONObject info = deviceInfo != null ? deviceInfo : new JSONObject();
            try {
                info.put("env", "prod");
                info.put("bundle", "com.example.app");
                info.put("build", "1.7/14");
            } catch (JSONException e) {
                // can't happen
            }
            data.put("info", info);

            // An empty or null token is sent as an empty string rather than leaving the key out.
            data.put("pushtoken", TextUtils.isEmpty(pushtoken) ? "" : pushtoken);

            // The raw offset in milliseconds is divided by 3,600,000 and truncated toward zero, so
            // UTC+5:30 sends 5 and UTC−3:30 sends −3. The raw offset leaves out daylight saving.
            int tzOffset = TimeZone.getDefault().getRawOffset();
            data.put("timezone", (int) (tzOffset / (60.0 * 60.0 * 1000.0)));

            Log.e("APP", "payload " + data.toString(4));
        } catch (JSONException e) {
            // A JSON failure gives null, not a request, so callers must check the result before
            // queueing it.
            return null;
        }
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, EnvironmentConfig.getInstance(context).getApiUrl() + "device/create", data, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                addHeaders(context, map);
                map.put("Accept", "application/json");
                return map;
            }
        };
        // Fifteen seconds per attempt and zero retries, so one timeout fails the call and the
        // backoff multiplier has no effect.
        r.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        return r;
    }

    public static JsonObjectRequest buildDeviceUpdateRequest(final Context context, JSONObject deviceInfo, String pushtoken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Without a stored device token no request is built and null is returned.
        final String deviceToken = EnvironmentConfig.getPreferences(context).getString("env_device_token", "");
        if (TextUtils.isEmpty(deviceToken))
            return null;

        JSONObject data = new JSONObject();
        try {
            JSONObject info = deviceInfo != null ? deviceInfo : new JSONObject();
            try {
                info.put("env", "prod");
                info.put("bundle", "com.example.app");
                info.put("build", "1.7/14");
            } catch (JSONException e) {
                // can't happen
            }
            data.put("info", info);

            data.put("pushtoken", TextUtils.isEmpty(pushtoken) ? "" : pushtoken);

            int tzOffset = TimeZone.getDefault().getRawOffset();
            data.put("timezone", (int) (tzOffset / (60.0 * 60.0 * 1000.0)));

            Log.e("APP", "payload " + data.toString(4));
        } catch (JSONException e) {
            return null;
        }
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, EnvironmentConfig.getInstance(context).getApiUrl() + "device/update", data, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                addHeaders(context, map);
                map.put("Accept", "application/json");
                // The token read at build time goes into every header map, so a token saved later
                // does not reach this request.
                map.put("X-AppCms-Device", deviceToken);
                return map;
            }
        };
        r.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        return r;
    }

    public static JsonObjectRequest createLicenseRedeemRequest(final Context context, String licenseId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String deviceToken = EnvironmentConfig.getPreferences(context).getString("env_device_token", "");
        if (TextUtils.isEmpty(deviceToken))
            return null;

        String requestUrl;
        try {
            // licenseId is URL-encoded so characters such as a slash or space cannot change the
            // path. For example, "a b" becomes "a+b".
            requestUrl = EnvironmentConfig.getInstance(context).getApiUrl() + "license/" + URLEncoder.encode(licenseId, "utf-8") + "/redeem";
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // The body is null, so the POST carries only the headers and the license id in the path.
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, requestUrl, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                addHeaders(context, map);
                map.put("Accept", "application/json");
                map.put("X-AppCms-Device", deviceToken);
                return map;
            }
        };
        r.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        return r;
    }

    public static JsonObjectRequest buildSubscriptionRequest(final Context context, List<Purchase> purchaseList, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String deviceToken = EnvironmentConfig.getPreferences(context).getString("env_device_token", "");
        if (TextUtils.isEmpty(deviceToken))
            return null;

        // A null or empty purchase list yields null, so an empty registration is never sent.
        if (purchaseList == null || purchaseList.size() == 0)
            return null;

        JSONObject data = new JSONObject();
        try {
            data.put("store", "google");
            JSONArray purchasesArray = new JSONArray();
            // Each purchase becomes one object with sku, package and purchaseToken, and the array
            // keeps the list's order.
            for (Purchase p : purchaseList) {
                JSONObject item = new JSONObject();
                item.put("sku", p.getSku());
                item.put("package", p.getPackageName());
                item.put("purchaseToken", p.getPurchaseToken());
                purchasesArray.put(item);
            }
            data.put("purchases", purchasesArray);
        } catch (JSONException e) {
            return null;
        }

        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, EnvironmentConfig.getInstance(context).getApiUrl() + "subscription/register", data, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                addHeaders(context, map);
                map.put("Accept", "application/json");
                map.put("X-AppCms-Device", deviceToken);
                return map;
            }
        };
        r.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        return r;
    }
}
