// Stand-in for OSDeviceState of the OneSignal SDK, made by the OneSignal stand-in (see there).
package com.onesignal;

public class OSDeviceState {
    private final String userId;
    private final String pushToken;

    OSDeviceState(String userId, String pushToken) {
        this.userId = userId;
        this.pushToken = pushToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
