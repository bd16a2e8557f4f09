package com.onesignal.u3.b;

/**
 * Immutable pair of an influence id and its channel; a() returns the channel and b() returns the
 * id.
 */
public class a_2 {
    private final String a;
    private final com.onesignal.t3.c.b_2 b;

    public a_2(String influenceId, com.onesignal.t3.c.b_2 channel) {
        this.a = influenceId;
        this.b = channel;
    }

    public com.onesignal.t3.c.b_2 a() {
        return this.b;
    }

    public String b() {
        return this.a;
    }
}
