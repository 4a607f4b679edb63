package com.dalvatia.pricetrackerforsamsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Launch (splash) and the remove-ads screen (Ad_Purchase). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashOpensAdPurchaseUntilAdFree() {
        Activity first = Robolectric.buildActivity(splash.class).setup().get();
        assertNull("the splash shows for a second first", nextScreen(first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Ad_Purchase.class.getName(), nextScreen(first));
        assertTrue(first.isFinishing());

        prefs.edit().putBoolean("adFree", true).commit();
        Activity again = Robolectric.buildActivity(splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainNavigation.class.getName(), nextScreen(again));
    }

    @Test
    public void buyingWithoutAStoreLeavesUserUnpaidAndContinueGoesOn() throws Exception {
        final Ad_Purchase purchase = Robolectric.buildActivity(Ad_Purchase.class).setup().get();
        final TextView message = purchase.findViewById(R.id.purchaseMessage);

        purchase.findViewById(R.id.buyBtn).performClick();
        assertTrue(AppHost.waitFor(() -> message.getVisibility() == View.VISIBLE));
        assertEquals(purchase.getString(R.string.ad_purchase_unavailable), message.getText().toString());
        assertFalse(prefs.getBoolean("adFree", false));

        purchase.findViewById(R.id.continueBtn).performClick();
        assertEquals(MainNavigation.class.getName(), nextScreen(purchase));
        assertTrue(purchase.isFinishing());
        assertFalse(prefs.getBoolean("adFree", false));
    }
}
