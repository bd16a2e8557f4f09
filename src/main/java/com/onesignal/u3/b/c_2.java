package com.onesignal.u3.b;

import com.onesignal.OneSignalApiResponseHandler;
import com.onesignal.outcomes.domain.OSOutcomeEventParams;

import java.util.List;
import java.util.Set;

/**
 * This interface defines only the contract; each implementation decides what these methods do.
 */
public interface c_2 {
    List<com.onesignal.influence.domain.OSInfluence> a(String key, List<com.onesignal.influence.domain.OSInfluence> items);

    Set<String> b();

    void c(OSOutcomeEventParams item);

    List<OSOutcomeEventParams> d();

    void e(Set<String> ids);

    void f(OSOutcomeEventParams item);

    void g(String id, int type, OSOutcomeEventParams item, OneSignalApiResponseHandler handler);

    void h(OSOutcomeEventParams item);
}
