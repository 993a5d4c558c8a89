/*
 * Checks two things on the booking screen: that the side menu starts the expected activity for
 * each entry, and that a promotion push turns on the unread-news dot while the screen is showing.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorletro.taxi.vinataxi.passenger.activities.AboutAppActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.DriveWithVinaActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.HistoryJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.InformationFromVinaActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.LanguageActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.PromotionListActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SchedulerJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.UpdateProfileActivity;
import com.dorletro.taxi.vinataxi.passenger.firebase.PromotionFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The booking screen's menu leads to the other screens and shows unread company news. */
public class MainScreenTest extends AppTest {
    /**
     * For each entry, opens the menu through menu_intro, taps the entry and compares the started
     * activity; entries and screens pair up by index.
     */
    @Test
    public void menuOpensEachScreen() {
        signIn("0909100001");
        Activity main = AppHost.launch(MainActivity.class, null);
        AppHost.run(300);
        int[] entries = {R.id.menu_profile_tv, R.id.menu_history_tv, R.id.menu_scheduler_tv,
                R.id.menu_promotion_tv, R.id.menu_information_ll, R.id.menu_language_tv,
                R.id.menu_drive_with_vina_tv, R.id.menu_about_app_tv};
        Class<?>[] screens = {UpdateProfileActivity.class, HistoryJobActivity.class, SchedulerJobActivity.class,
                PromotionListActivity.class, InformationFromVinaActivity.class, LanguageActivity.class,
                DriveWithVinaActivity.class, AboutAppActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.menu_intro).performClick();
            main.findViewById(entries[i]).performClick();
            Intent started = AppHost.nextStarted();
            // Started intents without a component are skipped; the first one that names a class is
            // compared.
            while (started != null && started.getComponent() == null) {
                started = AppHost.nextStarted();
            }
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void promotionPushMarksNewsUnread() {
        signIn("0909100002");
        Activity main = AppHost.launch(MainActivity.class, null);
        AppHost.run(300);
        assertEquals(View.GONE, main.findViewById(R.id.new_info_dot).getVisibility());
        // Creates the messaging service directly and hands it a titled message; the dot must
        // change on the screen already shown, with no resume in between.
        Robolectric.buildService(PromotionFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Weekend offer")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_info_dot).getVisibility());
    }
}
