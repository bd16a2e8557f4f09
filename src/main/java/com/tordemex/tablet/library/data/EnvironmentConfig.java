/*
 * Gives access to build-time settings stored in app resources (API id and secret, push switch, API
 * and Lehrbuch URLs) through a singleton on the application context. It also exposes the shared
 * preferences file used across the app.
 */
package com.tordemex.tablet.library.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordemex.pauliuniversal.R;

public class EnvironmentConfig {

    private static EnvironmentConfig instance = null;

    private Context context;

    private EnvironmentConfig(Context context) {
        this.context = context;
    }

    public static EnvironmentConfig getInstance(Context context) {
        if (instance == null) {
            instance = new EnvironmentConfig(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Static, so the worker and the purchase code read the same pauliprefs file without the
     * singleton.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pauliprefs", Context.MODE_PRIVATE);
    }

    public String getApiId() {
        return context.getResources().getString(R.string.env_appcms_api_id);
    }

    public String getApiSecret() {
        return context.getResources().getString(R.string.env_appcms_api_secret);
    }

    public boolean isPushEnabled() {
        return context.getResources().getBoolean(R.bool.env_use_push);
    }

    public String getApiUrl() {
        // A JVM system property env_api_url, when set, takes precedence over the resource value,
        // and getLehrbuchUrl does the same with env_lehrbuch_url.
        return System.getProperty("env_api_url", context.getString(R.string.env_api_url));
    }

    public String getLehrbuchUrl() {
        return System.getProperty("env_lehrbuch_url", context.getString(R.string.env_lehrbuch_url));
    }

}
