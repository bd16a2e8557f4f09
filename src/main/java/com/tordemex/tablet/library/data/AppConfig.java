/*
 * Holds the app's server-provided configuration as one JSON object in a process-wide singleton
 * built on the application context. On first use it loads that object from a cache file in the
 * app's files directory. It falls back to an empty object when the file is missing, empty or not
 * valid JSON. Getters read the brand, licence, tiles, subscription, corporate and mode fields with
 * opt lookups, so absent keys give null, an empty array, zero or false instead of exceptions.
 * setConfig replaces the object, rewrites the cache file and sends a local APP_CONFIG_CHANGED
 * broadcast that the tile repository listens for.
 */
package com.tordemex.tablet.library.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.storage.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private static AppConfig instance = null;

    private Context context;

    private JSONObject config = null;

    private AppConfig(Context context) {
        this.context = context;
        loadConfig();
    }

    private File configFile() {
        return new File(context.getFilesDir(), "appconfig.cache");
    }

    /**
     * Keeping the application context rather than the caller's stops this long-lived singleton
     * from holding on to an Activity.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context.getApplicationContext());
        }
        return instance;
    }

    private void loadConfig() {

        Log.e("Norvik", "initAppConfig");

        config = new JSONObject();


        String cacheContent = FileUtils.readFile(configFile());
        if (!cacheContent.equals("")) {
            try {
                config = new JSONObject(cacheContent);

            } catch (JSONException e) {
                Log.e("APP", "ERR " + e.getMessage());
            }
        }

        try {
            Log.e("APP", config.toString(4));
        } catch (Exception e) {}

    }

    private void onConfigChanged() {


    }

    /**
     * Maps the brand id to a launcher drawable, so id "SEG" gives appicon_seg. It returns 0 when
     * there is no brand object or the id is neither HOTEL-GASTRO nor SEG.
     */
    public int getBrandImageResource() {
        JSONObject brand = getBrand();
        int result = 0;

        if (brand == null) {
            return result;
        }

        String id = brand.optString("id");


        if ("HOTEL-GASTRO".equals(id)) {
            result = R.drawable.appicon_hg;
        }

        if ("SEG".equals(id)) {
            result = R.drawable.appicon_seg;
        }

        return result;
    }

    public JSONObject getBrand() {
        if (config != null) {
            return config.optJSONObject("brand");
        }
        return null;
    }

    public JSONObject getLicense() {
        if (config != null) {
            return config.optJSONObject("license");
        }
        return null;
    }

    public JSONArray getTiles() {
        if (config != null) {
            JSONArray tiles = config.optJSONArray("tiles");
            if (tiles != null) {
                return tiles;
            }
        }
        return new JSONArray();
    }

    public JSONObject getCurrentSubscription() {
        if (config != null) {
            return config.optJSONObject("subscription");
        }
        return null;
    }

    public boolean isCorporate() {
        return (config != null && config.optInt("corporate") == 1);

    }

    public boolean isFullVersion() {

        if (config != null && "full".equals(config.optString("mode"))) {
            Log.e ("APP", " JA , Vollversion" );
            return true;
        }
        Log.e ("APP", " NEIN , Lite Version" );


        return false;
    }

    /**
     * True when the config holds a licence that isSubscriptionValid counts as active.
     */
    public boolean isLicensed() {
        return isSubscriptionValid(getLicense());
    }


    public boolean isSubscriptionValid(JSONObject data) {

        if (data == null) {
            return false;
        }


        // Valid means active is 1 and the current Unix time in seconds has not passed expires. For
        // example, with expires 1000 and now 1001 the result is false. A missing expires reads as
        // 0, so an active entry without it counts as expired.
        if (data.optInt("active") == 1) {

            long tsNow = System.currentTimeMillis() / 1000L;
            if (tsNow > data.optLong("expires")) {
                Log.e ("APP", "EXPIRES ist abgelaufen");
                return false;
            }
            return true;
        }

        return false;
    }


    public void setConfig(JSONObject config) {

        if (config == null) {
            return;
        }

        // A null argument and an argument that equals the current object both return here, so no
        // file is written and no broadcast is sent.
        if (this.config != null && this.config.equals(config)) {  // nix ändern
            Log.e("Norvik", "setAppConfig -> Keine Änderung in der AppConfig");
            return;
        }


        // The field is assigned before the broadcast because receivers such as the tile repository
        // call getTiles() on this singleton to read the new data.
        this.config = config;
        onConfigChanged();

        FileUtils.writeFile(configFile(), this.config.toString());

        Intent i = new Intent ("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

    }


}
