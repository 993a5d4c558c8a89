/*
 * Application subclass that holds process-wide state for the passenger app. On start it sets up
 * Crashlytics through Fabric and stores itself as the singleton returned by getInstance. It then
 * builds the preferences helper and, on Android N and above, watches the default network, turning
 * changes into NotifyMessage events posted on EventBus from the main thread. The current job,
 * temporary job, driver and map bounds live in static fields, so every caller of getInstance sees
 * the same values. The job, temp job and driver getters create an empty object on first read, and
 * resetJob clears those three so the next read starts fresh.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessageType;
import com.dorletro.taxi.vinataxi.passenger.models.Job;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

public class TaxiApp extends MultiDexApplication {
    public static int ACTIVITY_FOREGROUND_NUMBER = 0;
    private static TaxiApp _instance;
    private AppPreferences appPreferences;
    /**
     * Static, so the value is shared by everything that reaches it through getInstance; the
     * instance setters below write these same static fields.
     */
    private static Job currentJob;
    private static LocalJob tempJob;
    private static LatLngBounds latLngBounds;
    private static DriverResponse currentDriver;
    /**
     * Written by the network callback and read on the next onAvailable; its starting value comes
     * from whether an active network exists at registration.
     */
    private boolean networkLost;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Must be set before init, because getAppPreferences passes _instance to the
        // AppPreferences constructor.
        _instance = this;
        init();
        // registerDefaultNetworkCallback needs API 24, so older devices get no connectivity events
        // from this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerNetworkCallback();
        }
    }

    /**
     * Posts 101 when the last network is lost and 100 when one is back. The network present at
     * registration is reported too and posts nothing; being offline then counts as lost.
     */
    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkLost = connectivityManager.getActiveNetwork() == null;
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Only a change from lost to available posts; further onAvailable calls while
                // networkLost is false post nothing.
                if (networkLost) {
                    networkLost = false;
                    postNotifyMessage(NotifyMessageType.NETWORK_CONNECTED);
                }
            }

            @Override
            public void onLost(Network network) {
                // Every loss posts, even when networkLost was already true.
                networkLost = true;
                postNotifyMessage(NotifyMessageType.NETWORK_DISCONNECTED);
            }
        });
    }

    /**
     * Network callbacks run on a system thread; events go out on the main thread.
     */
    private void postNotifyMessage(final int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotifyMessage message = new NotifyMessage();
                message.setNotifyType(type);
                EventBus.getDefault().post(message);
            }
        });
    }

    private void init() {
        // Called for its side effect of creating AppPreferences early, during onCreate.
        getAppPreferences();
    }

    public static TaxiApp getInstance() {
        return _instance;
    }

    public AppPreferences getAppPreferences() {
        // Created on first use and then reused; init has normally done this already during
        // onCreate.
        if (appPreferences == null) {
            appPreferences = new AppPreferences(_instance);
        }
        return appPreferences;
    }

    public Job getCurrentJob() {
        // Never returns null: a missing job is replaced by an empty Job, which stays stored until
        // it is set or reset.
        if (currentJob == null) {
            currentJob = new Job();
        }
        return currentJob;
    }

    public void setCurrentJob(Job currentJob) {
        this.currentJob = currentJob;
    }

    public LocalJob getTempJob() {
        if (tempJob == null) {
            tempJob = new LocalJob();
        }
        return tempJob;
    }

    public void setTempJob(LocalJob tempJob) {
        this.tempJob = tempJob;
    }

    /**
     * Unlike the other getters, this returns null until setLatLngBounds is called.
     */
    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    public DriverResponse getCurrentDriver() {
        if (currentDriver == null) {
            currentDriver = new DriverResponse();
        }
        return currentDriver;
    }

    public void setCurrentDriver(DriverResponse currentDriver) {
        this.currentDriver = currentDriver;
    }

    /**
     * After this, the next getter call creates empty objects; latLngBounds is left as it is.
     */
    public void resetJob() {
        currentJob = null;
        tempJob = null;
        currentDriver = null;
    }
}
