/*
 * Plain holder for one tile entry of the app config, built from a JSON object by fromJson.
 */
package com.tordemex.tablet.library.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageTile {

    public String title;
    public String url;
    public String image;
    public String type;
    public String key;

    public List<String> langs;

    public static PageTile fromJson(JSONObject json) {
        // optString returns an empty string for missing keys, so title, type, url, image and key
        // are never null.
        PageTile tile = new PageTile();
long id = json.optLong("id");
String model = json.optString("model");

boolean show = json.optBoolean("show", false);

tile.title = json.optString("title");
long sort = json.optLong("sort");

 tile.type = json.optString ("type");

tile.url = json.optString ("url");
tile.image = json.optString ("image");
tile.key = json.optString("key");


// langs is always a list and stays empty when lang is missing or is not an array. Blank entries
// are skipped, so ["de","","en"] gives [de, en].
tile.langs = new ArrayList<>();

        JSONArray langSet = json.optJSONArray("lang");
        if (langSet != null) {
            for (int i = 0; i < langSet.length(); i++) {
                String lang = langSet.optString(i);
                if (!lang.isEmpty()) {
                    tile.langs.add(lang);
                }
            }

        }

        return tile;
    }

}
