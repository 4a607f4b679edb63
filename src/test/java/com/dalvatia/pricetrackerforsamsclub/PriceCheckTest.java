package com.dalvatia.pricetrackerforsamsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The price check's rules in MyJobService.jsonParse. */
@RunWith(RobolectricTestRunner.class)
public class PriceCheckTest {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    HttpServer server;
    Application app;
    SharedPreferences prefs;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        server = AppHost.startServer(site.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** An item last seen at 30.00 with alert price 20.0, now served at price. */
    private String item(String name, String price) throws Exception {
        Path folder = site.getRoot().toPath();
        String url = AppHost.page(folder, name + ".html", name, price, "M-" + name);
        MyJobService.saveArrayList(app, new ArrayList<>(Arrays.asList("01/01/2020,30.00")), url);
        prefs.edit().putString("AlertPrice" + url, "20.0").commit();
        return url;
    }

    private List<Notification> waitForNotifications(int count) throws Exception {
        // Collecting garbage while an image loads must not lose the notification waiting on it.
        AppHost.waitFor(() -> {
            System.gc();
            return shadowOf(notifications).getAllNotifications().size() >= count;
        });
        return shadowOf(notifications).getAllNotifications();
    }

    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void dropAtOrBelowAlertPriceAlertsAndAboveItReportsReduced() throws Exception {
        String alertUrl = item("alert", "20.00");
        String reducedUrl = item("reduced", "25.00");
        MyJobService.jsonParse(app, alertUrl, 0);
        List<Notification> posted = waitForNotifications(1);
        assertEquals(1, posted.size());
        assertEquals("Price Alert! Price Reduced to $20.00", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ItemPage.class.getName(), opens.getComponent().getClassName());
        assertEquals(alertUrl, opens.getStringExtra("SelectedItemPageSKU"));
        assertEquals("M-alert", prefs.getString("itemModelNumber" + alertUrl, ""));
        assertEquals("PriceDownArrow", prefs.getString("PriceUpDownIcon" + alertUrl, ""));

        long networkThreads = networkThreads();
        MyJobService.jsonParse(app, reducedUrl, 1);
        posted = waitForNotifications(2);
        assertEquals("each check reuses the request queue", networkThreads, networkThreads());
        assertEquals(2, posted.size());
        assertEquals("Price Reduced to $25.00", posted.get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void sameDayRerunReplacesTheDaysEntry() throws Exception {
        final String url = item("daily", "31.00");
        MyJobService.jsonParse(app, url, 0);
        assertTrue(AppHost.waitFor(() -> MyJobService.getArrayList(app, url).size() == 2));
        assertEquals("PriceUpArrow", prefs.getString("PriceUpDownIcon" + url, ""));

        AppHost.page(site.getRoot().toPath(), "daily.html", "daily", "32.00", "M-daily");
        MyJobService.jsonParse(app, url, 0);
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        assertTrue(AppHost.waitFor(() -> MyJobService.getArrayList(app, url).get(1).endsWith("32.00")));
        assertEquals(Arrays.asList("01/01/2020,30.00", today + ",32.00"), MyJobService.getArrayList(app, url));
    }

    @Test
    public void switchedOffNotificationPostsNothing() throws Exception {
        final String quietUrl = item("quiet", "15.00");
        prefs.edit().putBoolean("AlertNotificationSwitch" + quietUrl, false).commit();
        MyJobService.jsonParse(app, quietUrl, 0);
        assertTrue(AppHost.waitFor(() -> MyJobService.getArrayList(app, quietUrl).size() == 2));

        // the same drop with the switch on, checked after it, does notify
        MyJobService.jsonParse(app, item("loud", "15.00"), 1);
        assertEquals(1, waitForNotifications(1).size());
        assertNull(shadowOf(notifications).getNotification(0));
    }
}
