/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), which is not served in a version that
 * fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
