package com.onesignal.v3.d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class a_2 {
    /**
     * True only when at least one broadcast receiver matches the intent; a null list counts as
     * none.
     */
    public static boolean a(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        boolean found;
        if (receivers != null && receivers.size() > 0) {
            found = true;
        } else {
            found = false;
        }

        return found;
    }
}
