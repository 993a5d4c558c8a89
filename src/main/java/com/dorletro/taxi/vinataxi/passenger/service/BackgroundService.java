/*
 * Keeps a TCP notification connection to the server alive and holds foreground status while a ride
 * is active. A Handler-driven task runs every 10 seconds. When no connection manager exists and
 * both the last keep-alive and the last connect attempt are over 120 seconds old, it reconnects
 * through loadTCP. While the current job is active it posts a status update and enters the
 * foreground, and otherwise it leaves the foreground. Bytes from the socket's reader thread are
 * posted to the main thread, gathered into CRLF-ended frames and handed to
 * ProcessMessage.parseTCP.
 */
package com.dorletro.taxi.vinataxi.passenger.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.JobStatus;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateClientStatusRequest;
import com.dorletro.taxi.vinataxi.passenger.tcp.MyTcpClient;
import com.dorletro.taxi.vinataxi.passenger.tcp.MyTcpManager;
import com.dorletro.taxi.vinataxi.passenger.tcp.ObjectRunnable;
import com.dorletro.taxi.vinataxi.passenger.tcp.TcpManager;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.util.Date;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BackgroundService extends Service {

    private static final int NOTIFICATION_ID = 157;
    private static final String CHANNEL_ID = "passenger_channel_01";
    /**
     * The tick period of the periodic task, and the unit of the reconnect threshold: 12 × 10 000
     * ms = 120 s.
     */
    private final long intervalTCP = 10 * 1000;
    /**
     * Set on the main thread whenever a received chunk contains "$"; it stays 0 until the first
     * keep-alive arrives.
     */
    public static long tcpKeepAliveDate;
    /**
     * Time of the last loadTCP call, so a fresh attempt is not replaced before 120 s have passed;
     * stopTCP resets it to 0.
     */
    public long tcpInitTime = 0;
    private NotificationManager notificationManager;
    private NotificationManager mNotificationManager;
    private Handler handler;
    private Runnable periodicTask;
    /**
     * Holds received text across chunks until a frame end arrives; newData is only the latest
     * chunk.
     */
    private String data = "";
    private String newData = "";
    /**
     * Tracks whether startForeground is in effect, so entering and leaving the foreground happen
     * once per change of job state.
     */
    private boolean isStartForegroundService;
    /**
     * Null means no live connection manager: the disconnect listener clears it, and the periodic
     * task reconnects only while it is null.
     */
    private TcpManager tcpManager = null;
    private int timer = 0;
    /**
     * Created with the service on the main thread; received bytes are posted here so data and
     * newData are only touched on that thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        periodicTask = new Runnable() {
            @Override
            public void run() {

                //keepalive tcp
                if (tcpManager == null) {
                    // Example: keep-alive at 0, init at 30 000, now 140 000 gives 140 000 and 110
                    // 000 ms; the second is not over 120 000, so no reconnect until after 150 000.
                    long currentTimeTCP = new Date().getTime();
                    if ((currentTimeTCP - tcpKeepAliveDate > intervalTCP * 12)
                            && (currentTimeTCP - tcpInitTime > intervalTCP * 12)) {
                        loadTCP();
                    }
                }

                //start foreground service
                if (TaxiApp.getInstance().getCurrentJob().getId() > 0
                        && TaxiApp.getInstance().getCurrentJob().getStatus() != JobStatus.Finished
                        && TaxiApp.getInstance().getCurrentJob().getStatus() != JobStatus.Pending) {

                    // update client status
                    updateClientStatusTask();

                    // Reached while the current job has an id above 0 and is neither Finished nor
                    // Pending; one status update is sent on every 10 s tick of an active job.
                    if (!isStartForegroundService) {
                        startForegroundService();
                    }
                } else {
                    // No active job, so the notification is removed with the foreground state.
                    if (isStartForegroundService) {
                        stopForeground(true);
                        isStartForegroundService = false;
                    }
                }

                // Reschedules itself, so one run keeps the loop going until onDestroy removes the
                // callback.
                handler.postDelayed(this, intervalTCP);
            }
        };

        // Connect first, so the immediate tick below sees a non-null manager and does not connect
        // a second time.
        if (tcpManager == null) loadTCP();

        // Runs the first tick synchronously, which also schedules every later tick.
        periodicTask.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d("BackgroundService Destroyed");
        if (handler != null && periodicTask != null) {
            // Stops the ticks before teardown, so a pending tick cannot reconnect or re-enter the
            // foreground afterwards.
            handler.removeCallbacks(periodicTask);
        }
        // stopTCP only flags the TcpManager; its timer closes the socket at its next 10-second
        // check.
        stopTCP();

        isStartForegroundService = false;
        stopForeground(true);
        getNotificationManager().cancelAll();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DebugLog.d(" stopSelf !");
        // Called when the user removes the app's task; stopping the service here leads to
        // onDestroy and its cleanup.
        stopSelf();
    }

    private void loadTCP() {
        DebugLog.d("loadTCP");
        // Recorded before connecting, so the 120 s gate counts from this attempt.
        tcpInitTime = new Date().getTime();

        // The old manager is also retired below, because the new TcpManager raises the shared
        // version number.
        if (tcpManager != null) tcpManager.stop();

        tcpManager = null;

        final MyTcpManager mTcpManager = new MyTcpManager(RetrofitAdapter.getServerHost(), RetrofitAdapter.getTcpPort(),
                new MyTcpClient.ConnectedListener() {

                    @Override
                    public void OnConnected() {
                        DebugLog.d("tcp socket connected !");
                        timer = 5;
                    }

                }, new MyTcpClient.DisconnectedListener() {

            @Override
            public void OnDisconnected() {
                DebugLog.d("tcp socket disconnected !");
                // Runs on the socket reader thread; clearing the field lets the periodic task
                // reconnect once both 120 s gates pass.
                tcpManager = null;
            }

        }, new MyTcpClient.ReceivedListener() {

            @Override
            public void OnReceived(byte[] bytes) {
                // Carries the byte array into the posted task, so decoding and buffering run on
                // the main thread in arrival order.
                ObjectRunnable runnable = new ObjectRunnable() {
                    byte[] buff = null;

                    @Override
                    public void setObject(Object object) {
                        buff = (byte[]) object;
                    }

                    @Override
                    public void run() {
                        try {
                            newData = new String(buff, "UTF-8");
                            data = data + newData;
                            // A "$" chunk is a keep-alive, and any partial frame gathered so far
                            // is dropped with it. Example: chunks "QUJD" then "RA==\r\n" reach
                            // parseTCP as "QUJDRA==\r\n".
                            if (newData.contains("$")) {
                                DebugLog.i("tcp receive keep alive !");
                                data = "";
                                tcpKeepAliveDate = new Date().getTime();
                            } else {
                                if (newData.contains("\r\n")) {
                                    // The whole gathered text, including the CRLF, goes to
                                    // parseTCP.
                                    ProcessMessage.parseTCP(data);
                                    data = "";
                                }
                            }
                        } catch (Exception e) {
                            // Any failure discards the partial frame, so the next frame starts
                            // clean.
                            data = "";
                            DebugLog.e("tcp received error: " + e.getMessage());
                        }
                    }
                };
                runnable.setObject(bytes);
                mHandler.post(runnable);
            }

        });
        // Starts the connect-and-retry loop before the TcpManager begins sending keep-alives
        // through it.
        mTcpManager.open();

        // Constructing a TcpManager raises its static version, so any older instance closes its
        // connection at its next check.
        tcpManager = new TcpManager();
        tcpManager.connect(mTcpManager);
    }

    private Notification getNotification() {
        String text = getString(R.string.foreground_content);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentText(text)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification must name a channel; startForegroundService
            // creates this channel before posting.
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }
        return builder.build();
    }

    private void startForegroundService() {

        // On O and later the channel is created before startForeground uses the notification that
        // refers to it.
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the channel for the notification
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            // Set the Notification Channel for the Notification Manager.
            mNotificationManager.createNotificationChannel(mChannel);
        }

        isStartForegroundService = true;

        DebugLog.d("startForeground");
        startForeground(NOTIFICATION_ID, getNotification());
    }

    public void stopTCP() {
        DebugLog.d("tcp Stopped");
        if (tcpManager != null) {
            tcpManager.stop();
        }
        // Clears the init gate; reconnection still waits until the disconnect listener nulls
        // tcpManager.
        tcpInitTime = 0;
    }

    protected NotificationManager getNotificationManager() {
        // Fetched lazily and reused by onDestroy to cancel all notifications.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void updateClientStatusTask() {
        DebugLog.i("updateClickStatusTask():" + TaxiApp.getInstance().getCurrentJob().getStatus());

        UpdateClientStatusRequest updateClientStatusRequest = new UpdateClientStatusRequest(
                TaxiApp.getInstance().getCurrentJob().getId(),
                TaxiApp.getInstance().getCurrentJob().getStatus()
        );

        Observer<Void> mObserver = new Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("updateStatus FAIL: " + e.getMessage());
            }

            @Override
            public void onNext(Void aVoid) {
                DebugLog.d("updateStatus Success:");
            }
        };

        // The request runs on a new thread and its callbacks on the main thread; a failure is only
        // logged, and the next tick sends again.
        RetrofitAdapter.getApi().updateClientStatus(updateClientStatusRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mObserver);
    }
}
