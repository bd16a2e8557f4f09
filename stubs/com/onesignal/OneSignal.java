// Stand-in for the entry points of the OneSignal SDK (com.onesignal:OneSignal), which stays on the
// class path for the rest. The real SDK fetches its settings from its own service, an outside host,
// and creates its user only with a push token from Firebase Cloud Messaging, which is not here, so
// it never gets as far as sending a tag. This keeps only the members the app calls, under their
// real names: the device gets a user id of its own once the app id is set, and the tags are kept on
// the device, in the preferences file "OneSignal".
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static Context appContext;
    private static String appId;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
    }

    /**
     * The first call of a process: observers of an earlier process are dropped.
     */
    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        observers.clear();
    }

    /**
     * As the SDK does once its service has answered, the device is subscribed later on the main
     * thread: a device without a user id gets one and the observers hear of the change.
     */
    public static void setAppId(String id) {
        appId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (preferences().getString("userId", null) == null) {
                    String userId = UUID.randomUUID().toString();
                    preferences().edit().putString("userId", userId).apply();
                    for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
                        observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(null, userId));
                    }
                }
            }
        });
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static void sendTag(String key, String value) {
        preferences().edit().putString("tag." + key, value).apply();
    }

    public static void deleteTag(String key) {
        preferences().edit().remove("tag." + key).apply();
    }

    public static void getTags(OSGetTagsHandler handler) {
        JSONObject tags = new JSONObject();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            if (entry.getKey().startsWith("tag.")) {
                try {
                    tags.put(entry.getKey().substring(4), entry.getValue());
                } catch (JSONException e) {
                    // can't happen: the key is not null
                }
            }
        }
        handler.tagsAvailable(tags);
    }

    /**
     * Null before the app id is set, as in the SDK.
     */
    public static OSDeviceState getDeviceState() {
        return appId == null ? null : new OSDeviceState(preferences().getString("userId", null), null);
    }
}
