/*
 * Exercises the company news list, its detail screen and the promotion push against the test
 * server. The list tests seed read state on the server, launch the list through AppHost and
 * compare row backgrounds or item ids. They then wait for the server to reflect reads and deletes.
 * The unread flag in AppPreferences is shared between the push and the list: the push sets it, and
 * opening the last unread item clears it. The helpers read row colours and adapter ids, and parse
 * the raw JSON the notification call returns.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorletro.taxi.vinataxi.passenger.activities.InformationDetailFromVinaActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.InformationFromVinaActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.firebase.PromotionFirebaseMessagingService;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetNotificationRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ReadNotifyRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.row;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company's notifications: reading (J23), deleting (J24) and the promotion push (N5). */
public class NewsTest extends AppTest {
    /**
     * Preference key of the unread-news flag.
     */
    private static final String NEW_INFO = "is_new_info_from_vina";

    /**
     * Unread items get the highlight colour; opening one marks it read on the server, and the flag
     * clears only when none are left unread.
     */
    @Test
    public void unreadNewsIsHighlightedAndOpeningItMarksItRead() { // J23
        signIn("0909230101");
        AppPreferences preferences = TaxiApp.getInstance().getAppPreferences();
        // Marks n2 read before the list loads, so of the three items only n2 has the read
        // background.
        RetrofitAdapter.getApi().readNotification(new ReadNotifyRequest("n2")).toBlocking().first();
        preferences.putBoolean(NEW_INFO, true);
        Activity news = AppHost.launch(InformationFromVinaActivity.class, null);
        ListView rows = news.findViewById(R.id.info_list_view);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3, 10000));
        int unread = ContextCompat.getColor(news, R.color.color_yellow_button_press_bg);
        int read = ContextCompat.getColor(news, R.color.white);
        // Background colours in list order: n1 unread, n2 read, n3 unread.
        assertEquals(Arrays.asList(unread, read, unread), backgrounds(rows));

        // n3 is still unread, so the flag stays.
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent opened = AppHost.nextStarted();
        // The detail screen gets the server's page for n1 on the local test port.
        String url = "http://127.0.0.1:" + server.getHttpPort() + "/page/n1";
        assertEquals(InformationDetailFromVinaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("data"));
        assertTrue(preferences.getBoolean(NEW_INFO, false));
        // The read mark is sent asynchronously, so the test waits until the server no longer lists
        // n1 as unread.
        assertTrue(waitFor(() -> !unreadIds().contains("n1"), 10000));
        // Builds the started intent so its WebView can be checked for the loaded URL.
        Activity detail = AppHost.build(opened);
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Back on the list it reloads; opening the last unread one clears the flag.
        detail.finish();
        AppHost.resume(news);
        // The resume reloads the list, with n1 now shown as read.
        assertTrue(waitFor(() -> Arrays.asList(read, read, unread).equals(backgrounds(rows)), 10000));
        rows.performItemClick(row(rows, 2), 2, 0);
        // Checked right after the click, so the flag must clear before the server confirms the
        // read.
        assertFalse(preferences.getBoolean(NEW_INFO, true));
        assertTrue(waitFor(() -> unreadIds().isEmpty(), 10000));
    }

    @Test
    public void deletingNewsRemovesTheRowAtOnce() { // J24
        signIn("0909240101");
        Activity news = AppHost.launch(InformationFromVinaActivity.class, null);
        ListView rows = news.findViewById(R.id.info_list_view);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3, 10000));

        // Deleting row 1 drops n2 from the adapter at once; the server side is awaited separately.
        row(rows, 1).findViewById(R.id.delete_img).performClick();
        assertEquals(Arrays.asList("n1", "n3"), ids(rows));
        // getNotifications returns raw JSON text, so the test waits for the quoted id to disappear
        // from it.
        assertTrue(waitFor(() -> !RetrofitAdapter.getApi().getNotifications(new GetNotificationRequest(false))
                .toBlocking().first().contains("\"n2\""), 10000));
    }

    /**
     * A push is kept and shown only when a user is stored and the message has a title; it then
     * raises a notification that opens the news list.
     */
    @Test
    public void promotionPushNotifiesOnlyASignedInUserAboutATitledMessage() { // N5
        AppPreferences preferences = TaxiApp.getInstance().getAppPreferences();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One service instance takes all three messages in turn.
        PromotionFirebaseMessagingService service = Robolectric.buildService(PromotionFirebaseMessagingService.class).create().get();
        Map<String, String> titled = new HashMap<>();
        titled.put("title", "Cuoi tuan");
        titled.put("body", "Giam 20% voi ma CUOITUAN");

        // No stored user, or no title: nothing is kept or shown.
        service.onMessageReceived(new RemoteMessage(titled));
        // A user is now stored, but this message has no title.
        preferences.setUserId(7);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("body", "no title")));
        // Neither message set the flag or posted a notification.
        assertFalse(preferences.getBoolean(NEW_INFO, false));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // No screen is in front: a notification leads to the news list.
        service.onMessageReceived(new RemoteMessage(titled));
        assertTrue(preferences.getBoolean(NEW_INFO, false));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification must use this channel, and its content intent must open
        // InformationFromVinaActivity with the OPEN_ACTIVITY action.
        assertEquals("vina_pass_channel-01", shown.get(0).getChannelId());
        assertEquals("Cuoi tuan", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(InformationFromVinaActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("OPEN_ACTIVITY", open.getAction());
    }

    /**
     * Reads the colour of each row's container; the cast expects a plain colour background.
     */
    private static List<Integer> backgrounds(ListView rows) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            colors.add(((ColorDrawable) row(rows, i).findViewById(R.id.container_content).getBackground()).getColor());
        }
        return colors;
    }

    /**
     * Collects the item ids in adapter order.
     */
    private static List<String> ids(ListView rows) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ids.add(((AdsInfoResponse) rows.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** The ids the server still counts as unread for the signed-in passenger. */
    private static List<String> unreadIds() {
        // Parses the JSON array the server returns for the unread-only request.
        List<String> ids = new ArrayList<>();
        for (AdsInfoResponse item : new Gson().fromJson(RetrofitAdapter.getApi()
                .getNotifications(new GetNotificationRequest(true)).toBlocking().first(), AdsInfoResponse[].class)) {
            ids.add(item.getId());
        }
        return ids;
    }
}
