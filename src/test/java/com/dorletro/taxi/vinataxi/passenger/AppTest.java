package com.dorletro.taxi.vinataxi.passenger;

import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.SendActiveCodeRequest;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

/** Base of the tests that run the app: the backend replacement on 127.0.0.1 and a clean job. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DEVICE = "5e2f0c3a9b4d7e18";
    protected Server server;

    @Before
    public void startApp() {
        server = AppHost.server();
        TaxiApp.getInstance().resetJob();
    }

    @After
    public void closeApp() {
        AppHost.closeAll();
    }

    /** Registers and activates the phone through the app's API and stores the session as the app does. */
    protected int signIn(String phone) {
        AppPreferences preferences = TaxiApp.getInstance().getAppPreferences();
        preferences.setDeviceId(DEVICE);
        RetrofitAdapter.getApi().passengerRegister(new RegisterPhoneRequest(DEVICE, phone, "", "")).toBlocking().first();
        int userId = RetrofitAdapter.getApi()
                .sendActiveCode(new SendActiveCodeRequest(DEVICE, phone, server.smsCode(phone)))
                .toBlocking().first().getUserId();
        preferences.setUserId(userId);
        preferences.setRegisteredPhone(phone);
        return userId;
    }
}
