package com.dalvatia.pricetrackerforsamsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The coupon list read from the database, and the coupon code screen. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    /**
     * A fresh folder for each test, removed afterwards, so each test serves only the file it
     * writes.
     */
    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built.
        AppHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void servedCouponsAreListedAndARowOpensItsCode() throws Exception {
        // The file name is the path the screen requests from the server, and the object holds two
        // coupons, each a title mapped to its code.
        Files.write(site.getRoot().toPath().resolve("SamsClub Coupons.json"),
                "{\"Free Shipping\":\"SHIP0\",\"Ten Off\":\"TEN10\"}".getBytes(StandardCharsets.UTF_8));
        HttpServer server = AppHost.startServer(site.getRoot().toPath());
        try {
            coupons screen = Robolectric.buildActivity(coupons.class).setup().get();
            final ListView list = screen.findViewById(R.id.couponList);
            // The adapter is set only once the data has arrived, so its presence marks the end of
            // loading.
            assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
            assertEquals(2, list.getAdapter().getCount());

            // Index 1 is the second entry of the JSON, so the rows follow the object's order.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Ten Off", ((TextView) row.findViewById(R.id.couponTitle)).getText().toString());
            row.findViewById(R.id.couponBtn).performClick();
            // The code screen reads its title and code from these two preferences, which is how
            // the row hands them over.
            assertEquals("Ten Off", prefs.getString("CouponCodeTitle", null));
            assertEquals("TEN10", prefs.getString("CouponCode", null));
            assertEquals(couponCode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyOrUnreachableDatabaseShowsNotAvailable() throws Exception {
        // An empty object means the database answers but holds no coupons.
        Files.write(site.getRoot().toPath().resolve("SamsClub Coupons.json"), "{}".getBytes(StandardCharsets.UTF_8));
        HttpServer server = AppHost.startServer(site.getRoot().toPath());
        try {
            coupons screen = Robolectric.buildActivity(coupons.class).setup().get();
            final View notAvailable = screen.findViewById(R.id.couponNotAvailable);
            assertTrue("no coupons", AppHost.waitFor(() -> notAvailable.getVisibility() == View.VISIBLE));
            // The progress bar is hidden once any result is known, even an empty one.
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.ProgressBar).getVisibility());
        } finally {
            server.stop(0);
        }

        // Built after the server was stopped, so the request cannot connect and the same message
        // must appear.
        coupons screen = Robolectric.buildActivity(coupons.class).setup().get();
        final View notAvailable = screen.findViewById(R.id.couponNotAvailable);
        assertTrue("no database", AppHost.waitFor(() -> notAvailable.getVisibility() == View.VISIBLE));
    }

    @Test
    public void codeIsCopiedAndShared() {
        // commit writes synchronously, so the values are there before the screen reads them in
        // onCreate.
        prefs.edit().putString("CouponCodeTitle", "Ten Off").putString("CouponCode", "TEN10").commit();
        couponCode screen = Robolectric.buildActivity(couponCode.class).setup().get();
        assertEquals("TEN10", ((TextView) screen.findViewById(R.id.code)).getText().toString());

        screen.findViewById(R.id.couponCopyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TEN10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.couponShareBtn).performClick();
        // Sharing goes through a chooser, which carries the actual share intent as its
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ten Off Code: 'TEN10'"));
    }
}
