/*
 * Robolectric tests of ItemPage and ComparePrices, built from stored data alone. setUp saves a
 * two-entry price history and the item's name, model and page URL under the keys the app uses, so
 * the page opens without any server. The tests then check the page header, that its inputs write
 * their preferences at once, the intents its buttons start, and the permission gate on sharing the
 * chart.
 */
package com.dalvatia.pricetrackerforsamsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The item page, its chart sharing, and ComparePrices. */
@RunWith(RobolectricTestRunner.class)
public class ItemPageTest {
    /**
     * Used only as the key suffix and the link target; no server runs on this port in these tests.
     */
    static final String URL = "http://127.0.0.1:8765/tv.html";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each entry is a date and a price joined by a comma, and the last one, 25.50, is the
        // current price.
        MyJobService.saveArrayList(app, new ArrayList<>(Arrays.asList("01/12/2026,30.00", "02/12/2026,25.50")), URL);
        prefs.edit().putString("itemName" + URL, "Big TV").putString("itemModelNumber" + URL, "TV-55")
                .putString("itemAffiliateUrl" + URL, URL).commit();
    }

    /**
     * The extra names the item by its page URL, the same value MainNavigation passes.
     */
    private ItemPage open() {
        return Robolectric.buildActivity(ItemPage.class, new Intent().putExtra("SelectedItemPageSKU", URL)).setup().get();
    }

    @Test
    public void pageShowsHeaderAndSavesEditsAndOpensLinks() {
        ItemPage page = open();
        // Opening the page shows a dialog first, which must be showing right after setup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Big TV", ((TextView) page.findViewById(R.id.titleItem)).getText().toString());
        assertEquals("SKU: TV-55", ((TextView) page.findViewById(R.id.sku)).getText().toString());
        // The header price is the last history entry shown with two decimals.
        assertEquals("$25.50", ((TextView) page.findViewById(R.id.priceItem)).getText().toString());
        assertEquals("24.0", ((EditText) page.findViewById(R.id.editText)).getText().toString());

        ((EditText) page.findViewById(R.id.editText)).setText("22");
        // The alert price is saved as soon as the text changes, with no save step.
        assertEquals("22", prefs.getString("AlertPrice" + URL, ""));
        page.findViewById(R.id.switch1).performClick();
        page.findViewById(R.id.switch2).performClick();
        page.findViewById(R.id.switchReducedPrice).performClick();
        // Each switch is clicked once, so these values reveal the defaults: the chart switch
        // starts off and the two notification switches start on.
        assertTrue(prefs.getBoolean("graphSwitch" + URL, false));
        assertFalse(prefs.getBoolean("AlertNotificationSwitch" + URL, true));
        assertFalse(prefs.getBoolean("ReducedPriceNotificationSwitch" + URL, true));

        page.findViewById(R.id.productPage).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The product page button opens the URL stored as itemAffiliateUrl, which here is the page
        // URL itself.
        assertEquals(Uri.parse(URL), browser.getData());

        page.findViewById(R.id.comparePage).performClick();
        Intent compare = shadowOf(page).getNextStartedActivity();
        assertEquals(ComparePrices.class.getName(), compare.getComponent().getClassName());
        // ComparePrices receives the stored model number, not the URL.
        assertEquals("TV-55", compare.getStringExtra("item_model"));

        // Back starts MainNavigation rather than only finishing.
        page.onBackPressed();
        assertEquals(MainNavigation.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheChartImageOnlyWithPermission() throws Exception {
        ItemPage refused = open();
        shadowOf(refused).clickMenuItem(R.id.shareChartIcon);
        // Without the storage permissions granted, the share icon asks for them with request code
        // 12, and a denial answers with a toast instead of sharing.
        assertEquals(12, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(12, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Need Permission to Share Price History", ShadowToast.getTextOfLatestToast());

        // Granted before the page is built, so the share goes ahead without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemPage page = open();
        shadowOf(page).clickMenuItem(R.id.shareChartIcon);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image URI points into MediaStoreHost, and reading a byte proves the chart was
        // written to its file.
        assertTrue(app.getContentResolver().openInputStream(image).read() >= 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
    }

    @Test
    public void comparePricesSearchesTheModelAndNeedsOne() {
        ComparePrices compare = Robolectric.buildActivity(ComparePrices.class,
                new Intent().putExtra("item_model", "TV 55").putExtra("item_sku", URL)).setup().get();
        shadowOf((ListView) compare.findViewById(R.id.marketList)).performItemClick(0);
        Intent search = shadowOf(compare).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The first marketplace's prefix followed by the percent-encoded model: the space in "TV
        // 55" becomes %20.
        assertEquals(app.getResources().getStringArray(R.array.marketplace_search_urls)[0] + "TV%2055", search.getDataString());

        ComparePrices noModel = Robolectric.buildActivity(ComparePrices.class, new Intent().putExtra("item_model", "")).setup().get();
        shadowOf((ListView) noModel.findViewById(R.id.marketList)).performItemClick(0);
        // With an empty model a tap starts nothing, and the header shows the no-model text.
        assertNull(shadowOf(noModel).getNextStartedActivity());
        assertEquals(app.getString(R.string.compare_no_model), ((TextView) noModel.findViewById(R.id.modelNumber)).getText().toString());
    }
}
