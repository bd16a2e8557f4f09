/*
 * Application subclass that keeps a static reference to itself for getContext. When the
 * environment enables push, onCreate sets up the OneSignal client, tags the device language, and
 * listens for app config changes to set or remove a corporate brand tag. It also removes an
 * obsolete preference key. Each push subscription change enqueues a one-time device registration
 * work request.
 */
package com.tordemex.tablet.library;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import androidx.multidex.MultiDexApplication;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.DeviceRegistrationWorker;
import com.tordemex.tablet.library.data.EnvironmentConfig;

import org.json.JSONObject;

public class WebgearingApp extends MultiDexApplication implements OSSubscriptionObserver {
    private static Application instance;
    /**
     * Built once at class load from the OS release, SDK level and device model.
     */
    public static String userAgent = "kitchenuniversal/1.7(14); Android " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + " " + Build.MODEL;
    public static String legacyUserAgent = "kitchenuniversal/1.7(Build 14)";

    public WebgearingApp() {
        // Set in the constructor, so getContext returns the application even before onCreate runs.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        if (EnvironmentConfig.getInstance(this).isPushEnabled()) {
            OneSignal.initWithContext(this);
            OneSignal.setAppId(this.getString(R.string.onesingal_app_id));
            OneSignal.addSubscriptionObserver(this);
            // The tag value is the lang_string resource placed after a fixed prefix.
            String deviceLang = String.format("kitchen-lang-%s", this.getString(R.string.lang_string));
            OneSignal.sendTag("deviceLang", deviceLang);
            // Registered on the application and never unregistered, so it listens for the whole
            // life of the process.
            LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    AppConfig config = AppConfig.getInstance(WebgearingApp.this);
                    // A corporate config tags the brand id, provided a brand exists. Any other
                    // config removes the tag.
                    if (config.isCorporate()) {
                        JSONObject brand = config.getBrand();
                        if (brand != null) {
                            OneSignal.sendTag("corporateApp", brand.optString("id"));
                        }
                    } else {
                        OneSignal.deleteTag("corporateApp");
                    }

                }
            }, new IntentFilter("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED"));
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (mPrefs.contains("home.json")) {
            Log.e("APP", "entferne alte preferences home.json");
            // commit writes the removal synchronously, before onCreate returns.
            mPrefs.edit().remove("home.json").commit();
        }

    }

    /**
     * Every change enqueues a new request with the same ACTION input that the main activity sends
     * from its onCreate.
     */
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        Log.e("APP", "onOSSubscriptionChanged: " + stateChanges);
        Data.Builder builder = new Data.Builder();
        builder.putString("ACTION", "DeviceRegistrationWorker.ACTION_UPDATE");
        Data InputData = builder.build();
        WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DeviceRegistrationWorker.class);
        requestBuilder.setInputData(InputData);
        WorkRequest request = requestBuilder.build();
        WorkManager.getInstance(this).enqueue(request);
    }
}
