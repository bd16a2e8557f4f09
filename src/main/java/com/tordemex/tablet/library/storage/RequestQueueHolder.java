/*
 * Process-wide holder of one Volley RequestQueue, created on first use from the application
 * context of whichever context first called getInstance.
 */
package com.tordemex.tablet.library.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestQueueHolder {

    private static RequestQueueHolder instance = null;

    private RequestQueue requestQueue;
    private static Context appContext;

    private RequestQueueHolder(Context context) {
        // appContext is static and set only when the single instance is built, so contexts passed
        // by later callers are not stored.
        this.appContext = context;
        requestQueue = getRequestQueue();

        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // Without a sizeOf override LruCache counts entries, so this image cache holds
                    // at most 20 bitmaps keyed by URL.
                    private final LruCache<String, Bitmap> cache = new LruCache<String,
                            Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });

    }


    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Null requests are ignored, so a builder's result can be passed in without a separate
        // check.
        if (req != null) {
            getRequestQueue().add(req);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

}
