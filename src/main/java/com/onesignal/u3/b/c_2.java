package com.onesignal.u3.b;

import com.onesignal.l2;

import java.util.List;
import java.util.Set;

/**
 * This interface defines only the contract; each implementation decides what these methods do.
 */
public interface c_2 {
    List<com.onesignal.t3.c.a_2> a(String key, List<com.onesignal.t3.c.a_2> items);

    Set<String> b();

    void c(b_2 item);

    List<b_2> d();

    void e(Set<String> ids);

    void f(b_2 item);

    void g(String id, int type, b_2 item, l2 handler);

    void h(b_2 item);
}
