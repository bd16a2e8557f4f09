/*
 * Keeps the list of PageTile objects built from the tiles array of AppConfig. Construction first
 * reads a JSON cache from the app's cache directory. It then rebuilds the list from the current
 * config, rewrites the cache and sends a local PAGE_TILES_CHANGED broadcast. A receiver registered
 * for APP_CONFIG_CHANGED repeats that rebuild each time AppConfig stores a new config.
 */
package com.tordemex.tablet.library.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordemex.tablet.library.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTileRepository {

    Context context;

    private ArrayList<PageTile> tiles = new ArrayList<>();

    public PageTileRepository(Context context) {
        this.context = context.getApplicationContext();
        load();
    }


    private void parseTiles(JSONArray json) {
        // A new list is created instead of clearing the old one, so a list obtained earlier from
        // getTiles() keeps its previous contents.
        tiles = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            PageTile pageTile = PageTile.fromJson(item);
            tiles.add(pageTile);
        }
    }

    private File cacheFile() {
        return new File(context.getCacheDir(), "pagetiles.cache");
    }

    private void load() {

        tiles = new ArrayList<>();

        String cacheContent = FileUtils.readFile(cacheFile());
        if (!cacheContent.equals("")) {
            try {
                JSONArray json = new JSONArray(cacheContent);
                parseTiles(json);
            } catch (JSONException e) {
                Log.e("APP", "ERR " + e.getMessage());
            }
        }

        // Runs right after the cache read, so the list ends up matching the current AppConfig
        // tiles, even when that is an empty array.
        reloadFromConfig();

        // eventuelle weitere config aenderung lauschen

        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadFromConfig();
            }
        }, new IntentFilter("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED"));


    }


    private void reloadFromConfig() {
        Log.e ("APP", "loadPageTilesFromAppConfig");
        JSONArray tilesData = AppConfig.getInstance(context).getTiles();
        parseTiles(tilesData);

        saveCache(tilesData);
        broadcastChanged();
    }

    private void saveCache(JSONArray json) {
        FileUtils.writeFile(cacheFile(), json.toString());
    }

    private void broadcastChanged() {
        Intent intent = new Intent("com.tordemex.tablet.broadcast.PAGE_TILES_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Returns the field itself, not a copy, so callers need to fetch it again after
     * PAGE_TILES_CHANGED.
     */
    public ArrayList<PageTile> getTiles() {
        return tiles;
    }
}
