// Stand-in for OSSubscriptionStateChanges of the OneSignal SDK, made by the OneSignal stand-in (see
// there): the user id before and after the change.
package com.onesignal;

public class OSSubscriptionStateChanges {
    private final String fromUserId;
    private final String toUserId;

    OSSubscriptionStateChanges(String fromUserId, String toUserId) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
    }

    @Override
    public String toString() {
        return "{\"from\":{\"userId\":" + fromUserId + "},\"to\":{\"userId\":" + toUserId + "}}";
    }
}
