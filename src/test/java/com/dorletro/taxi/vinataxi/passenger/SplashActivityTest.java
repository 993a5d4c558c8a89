package com.dorletro.taxi.vinataxi.passenger;

import android.view.View;

import com.dorletro.taxi.vinataxi.passenger.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launchesWithItsLogos() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.logo_vinatavi_img));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.logo_vinatavi_img).getVisibility());
        assertNotNull(splash.findViewById(R.id.welcome_tv));
    }
}
