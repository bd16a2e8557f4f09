/*
 * Runs as a WorkManager job that either registers the device with the backend or updates its
 * registration, chosen by the ACTION string in the input data. Both paths build a Volley request
 * through ApiRequests and enqueue it on the shared queue. They then block on a RequestFuture that
 * serves as both response and error listener, which the worker's background thread allows. A
 * device token stored in the shared preferences under env_device_token links the two paths:
 * registration writes it, and updating falls back to registration while it is missing. A config
 * object in a successful response is handed to AppConfig.
 */
package com.tordemex.tablet.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import com.onesignal.OneSignal;

import com.tordemex.tablet.library.data.requests.ApiRequests;
import com.tordemex.tablet.library.storage.RequestQueueHolder;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationWorker extends Worker {
    public DeviceRegistrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private ListenableWorker.Result registerDevice() {


        String deviceToken = EnvironmentConfig.getPreferences(getApplicationContext()).getString("env_device_token", "");

        // A stored token means registration already succeeded, so the job reports success without
        // any network call.
        if (!deviceToken.isEmpty()) {  // fertig markieren um keinen request zu machen
            return Result.success();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = ApiRequests.buildDeviceCreateRequest(getApplicationContext(), null, null, future, future);

        if (request == null) {
            return Result.failure();
        }

        RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(request);

        try {
            // Volley errors surface here as ExecutionException and an interruption as
            // InterruptedException, and both give retry. A JSONException from formatting the log
            // output gives failure.
            JSONObject response = future.get();

            Log.e ("APP", "registration response: ");
            Log.e ("APP", response.toString(4));

            int code =response.optInt("code", 0);
            if (code == 200) {
                String key = response.optString("id");
                // A 200 reply without an id is rejected by an uncaught RuntimeException, so no
                // token is stored.
                if (key.isEmpty()) {
                    throw new RuntimeException();  // code 200 aber leerer Token --> unzulaessige Serverantwort
                }
                SharedPreferences shared = EnvironmentConfig.getPreferences(getApplicationContext());
                // commit() writes synchronously, so the token is on disk before the job reports
                // success.
                shared.edit()
                        .putString("env_device_token", key)
                        .commit();

                if (response.has("config")) {

                    JSONObject config = response.optJSONObject("config");
                    if (config != null) {
                      AppConfig.getInstance(getApplicationContext()).setConfig(config);
                    }
                }
            } else {
                return Result.failure();
            }
        } catch (JSONException e) {
            return Result.failure();
        } catch (InterruptedException e) {
            return Result.retry();
        } catch (ExecutionException e) {
            return Result.retry();
        }




        return Result.success();
    }


    private Result updateDevice() {


        String userId = null;
        String deviceToken = EnvironmentConfig.getPreferences(getApplicationContext()).getString("env_device_token", "");


        if (deviceToken.isEmpty()) {
            return registerDevice();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();


        JSONObject body = new JSONObject();
        // Only with push enabled does the body get the OneSignal user id and the push token get
        // passed along. Otherwise the body is empty and userId stays null.
        if (EnvironmentConfig.getInstance(getApplicationContext()).isPushEnabled()) {

            try {
                body.put("os_user", OneSignal.getDeviceState().getUserId());
            } catch (JSONException e) {
            }
            userId = OneSignal.getDeviceState().getPushToken();
        }

        JsonObjectRequest request = ApiRequests.buildDeviceUpdateRequest(getApplicationContext(), body, userId, future, future);

        if (request == null) {
            return Result.failure();
        }

        RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(request);

        try {
            JSONObject response = future.get();
            // Any code other than 200, including a missing code read as 0, ends the job as failure
            // without a retry.
            int code = response.optInt("code");
            if (code == 200) {
                if (response.has("config")) {


                    JSONObject config = response.optJSONObject("config");

                    if (config != null) {
                         AppConfig.getInstance(getApplicationContext()).setConfig(config);
                    }
                }
            } else {
                return Result.failure();
            }
        } catch (InterruptedException e) {
            return Result.retry();
        } catch (ExecutionException e) {
            return Result.retry();
        }

        return Result.success();
    }

    @NonNull
    @Override
    public Result doWork() {

        String work = getInputData().getString("ACTION");

        Log.e("APP", "action " + work);

        if ("DeviceRegistrationWorker.ACTION_REGISTER".equals(work)) {
            return registerDevice();
        } else {
            if ("DeviceRegistrationWorker.ACTION_UPDATE".equals(work)) {
                return updateDevice();
            }
        }

        // Reached for a missing or unrecognised action, which reports success without doing any
        // work.
        return Result.success();
    }

}
