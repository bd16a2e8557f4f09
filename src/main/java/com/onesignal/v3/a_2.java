package com.onesignal.v3;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface a_2 {
    List<String> a();

    /**
     * b reports failure only through the checked b_2 exception, not through a return value.
     */
    void b(Context context, ComponentName componentName, int state) throws b_2;
}
