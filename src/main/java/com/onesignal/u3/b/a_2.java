package com.onesignal.u3.b;

/**
 * Immutable pair of an influence id and its channel; a() returns the channel and b() returns the
 * id.
 */
public class a_2 {
    private final String a;
    private final com.onesignal.influence.domain.OSInfluenceChannel b;

    public a_2(String influenceId, com.onesignal.influence.domain.OSInfluenceChannel channel) {
        this.a = influenceId;
        this.b = channel;
    }

    public com.onesignal.influence.domain.OSInfluenceChannel a() {
        return this.b;
    }

    public String b() {
        return this.a;
    }
}
