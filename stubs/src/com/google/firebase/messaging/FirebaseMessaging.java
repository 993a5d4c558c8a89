/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), which is not served in a version that
 * fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Subscriptions are only recorded; no push server is reached.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
