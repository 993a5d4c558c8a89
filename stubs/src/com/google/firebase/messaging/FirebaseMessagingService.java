/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), which is not served in a version that
 * fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Push delivery is the host's part: it starts the subclass and calls onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
