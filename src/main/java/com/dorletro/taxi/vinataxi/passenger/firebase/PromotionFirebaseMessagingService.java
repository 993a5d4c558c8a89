/*
 * Handles incoming Firebase Cloud Messaging messages, reading the title and body from the data map
 * rather than from a notification payload. When a user is logged in and the title is non-empty, it
 * stores a new-information flag in the app preferences and posts a NEW_NOTIFICATION NotifyMessage
 * on the default EventBus for in-app listeners. A system notification that opens
 * InformationFromVinaActivity is shown only when the app's foreground-activity counter is zero or
 * below.
 */
package com.dorletro.taxi.vinataxi.passenger.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.activities.InformationFromVinaActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessageType;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class PromotionFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DebugLog.e("firebase message");
        // Messages are dropped unless the stored user id is positive; a missing "title" or "body"
        // key yields null, which showMessage has to handle.
        if (remoteMessage != null && TaxiApp.getInstance().getAppPreferences().getUserId() > 0) {
            showMessage(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }
    }

    private void showMessage(String title, String body) {
        // A null or empty title ends the call before anything happens, so no flag, event or
        // notification is produced, while a null body is still passed on.
        if (TextUtils.isEmpty(title)) return;
        DebugLog.e("FirebaseMessage body: " + body + " ; title : " + title);
        // The flag is stored before the event is posted, so it is already true when any subscriber
        // runs.
        TaxiApp.getInstance().getAppPreferences().putBoolean("is_new_info_from_vina", true);
        NotifyMessage notifyMessage = new NotifyMessage();
        notifyMessage.setNotifyType(NotifyMessageType.NEW_NOTIFICATION);
        // The event is posted whether or not the app is in the foreground, so listeners that are
        // registered can refresh even when a system notification also appears.
        EventBus.getDefault().post(notifyMessage);
        //show message if app is not active
        DebugLog.e("ACTIVITY_FOREGROUND_NUMBER: " + TaxiApp.ACTIVITY_FOREGROUND_NUMBER);
        // When at least one activity is counted as in the foreground, the EventBus event is the
        // only signal and no system notification is built.
        if (TaxiApp.ACTIVITY_FOREGROUND_NUMBER <= 0) {
            Intent intent = new Intent(this, InformationFromVinaActivity.class);
            intent.setAction("OPEN_ACTIVITY");
            // Request code 0 with FLAG_UPDATE_CURRENT means each notification reuses the same
            // PendingIntent slot and updates it instead of adding a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id here must equal the one created below, because on Android 8.0 and
            // later a notification posted to a channel that does not exist is not shown.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "vina_pass_channel-01")
                            .setSmallIcon(R.drawable.ic_notify)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change its importance,
                // lights or vibration, so edits to these settings only take effect on a fresh
                // install or a new id.
                NotificationChannel channel = new NotificationChannel("vina_pass_channel-01",
                        "Vinataxi Passenger Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                // The pattern is 0 ms of delay, 1000 ms of vibration, a 500 ms pause, then another
                // 1000 ms of vibration.
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.setLightColor(Color.YELLOW);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 0 makes each new message replace the previous notification rather than
            // stack beside it.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
