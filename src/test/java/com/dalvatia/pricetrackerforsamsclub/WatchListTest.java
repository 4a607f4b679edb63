package com.dalvatia.pricetrackerforsamsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The watch list (MainNavigation) and the daily price check that it schedules. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    HttpServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        server = AppHost.startServer(site.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String rowText(ListView list, int id) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addedItemIsFetchedAndListedAndEmptyEntryIsRefused() throws Exception {
        String url = AppHost.page(site.getRoot().toPath(), "tv.html", "Big TV", "$1,299.99", "TV-55");
        MainNavigation main = Robolectric.buildActivity(MainNavigation.class).setup().get();
        final ListView list = main.findViewById(R.id.watchList);
        EditText entry = main.findViewById(R.id.urlEntry);

        entry.setText(url);
        main.findViewById(R.id.addBtn).performClick();
        assertEquals(Collections.singletonList(url), MyJobService.getArrayList(app, "watchListSKU"));
        assertTrue(AppHost.waitFor(() -> rowText(list, R.id.rowTitle).equals("Big TV")));
        assertEquals("$1299.99", rowText(list, R.id.rowPrice));

        entry.setText("  ");
        main.findViewById(R.id.addBtn).performClick();
        assertEquals(1, MyJobService.getArrayList(app, "watchListSKU").size());
        assertEquals(app.getString(R.string.watch_list_empty_entry), ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(0);
        Intent itemPage = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemPage.class.getName(), itemPage.getComponent().getClassName());
        assertEquals(url, itemPage.getStringExtra("SelectedItemPageSKU"));

        main.findViewById(R.id.couponsBtn).performClick();
        assertEquals(coupons.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scheduledAlarmStartsThePriceCheckThatNotifiesADrop() throws Exception {
        String url = AppHost.page(site.getRoot().toPath(), "tv.html", "Big TV", "500.00", "TV-55");
        MyJobService.saveArrayList(app, new java.util.ArrayList<>(Collections.singletonList(url)), "watchListSKU");
        MyJobService.saveArrayList(app, new java.util.ArrayList<>(Collections.singletonList("01/01/2020,500.00")), url);
        Robolectric.buildActivity(MainNavigation.class).setup();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // the OS starts the service that the alarm names
        AppHost.page(site.getRoot().toPath(), "tv.html", "Big TV", "450.00", "TV-55");
        alarms.fireAlarm(alarm);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), start.getComponent().getClassName());
        final MyJobService job = Robolectric.buildService(MyJobService.class, start).create().startCommand(0, 1).get();

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Price Reduced to $450.00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, MyJobService.getArrayList(app, url).size());
        assertTrue("the job reports itself finished", AppHost.waitFor(() -> shadowOf(job).isStoppedBySelf()));
    }
}
