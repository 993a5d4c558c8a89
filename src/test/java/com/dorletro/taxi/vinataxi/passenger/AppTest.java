package com.dorletro.taxi.vinataxi.passenger;

import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

/** Base of the tests that run the app: the backend replacement on 127.0.0.1 and a clean job. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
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
}
