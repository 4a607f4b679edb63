/*
 * Keeps the watch list of product page URLs and draws it. The ordered URL list lives in
 * preferences under "watchListSKU" through MyJobService's helpers, and each URL is also the key
 * suffix under which its name, image, price history and trend are stored. Adding a URL appends it,
 * saves it and starts a fetch for it at once. showWatchList rebuilds the rows from storage on
 * every resume and every preference change, so results that arrive later appear by themselves.
 * Tapping a row opens ItemPage for that URL.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The watch list: every watched product page URL as a row with its image, name, last price and
 * trend. New URLs are added here and fetched at once; the daily price check is scheduled here.
 */
public class MainNavigation extends AppCompatActivity {

    /**
     * The URLs in row order. The adapter and the click handler both index it by list position, so
     * it must stay parallel to rowItems.
     */
    ArrayList<String> watchListArray = new ArrayList<>();
    /**
     * showWatchList clears and refills this list. The adapter holds this same list object, so the
     * field must not be reassigned.
     */
    List<RowItem> rowItems = new ArrayList<>();
    watchListAdapter adapter;
    SharedPreferences sharedPref;

    // MyJobService stores fetched results in the background, so the list is redrawn on every
    // change. Preferences keep only a weak reference to the listener, hence the field.
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            showWatchList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ListView watchList = findViewById(R.id.watchList);
        // Both lists are passed by reference, so later changes reach the screen only through
        // notifyDataSetChanged.
        adapter = new watchListAdapter(this, rowItems, watchListArray);
        watchList.setAdapter(adapter);
        watchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ItemPage.class);
                // The row's URL is the key that ItemPage uses to look up the item's data.
                intent.putExtra("SelectedItemPageSKU", watchListArray.get(position));
                startActivity(intent);
            }
        });

        final EditText urlEntry = findViewById(R.id.urlEntry);
        Button addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only surrounding whitespace is removed. The text is not checked to be a URL, and
                // a URL that is already watched is appended again as another row.
                String url = urlEntry.getText().toString().trim();
                if (url.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.watch_list_empty_entry, Toast.LENGTH_LONG).show();
                    return;
                }
                // The list is read fresh from storage rather than taken from watchListArray, so
                // what is saved back is exactly the stored list plus the new URL.
                ArrayList<String> watched = MyJobService.getArrayList(getApplicationContext(), "watchListSKU");
                if (watched == null) {
                    watched = new ArrayList<>();
                }
                watched.add(url);
                // This write fires prefsListener, so the new URL shows at once, titled with its
                // URL until its name is fetched.
                MyJobService.saveArrayList(getApplicationContext(), watched, "watchListSKU");
                // the page the item page's product-page button opens
                sharedPref.edit().putString("itemAffiliateUrl" + url, url).apply();
                urlEntry.setText("");
                // The last index is the position the new URL just took; for example, the fourth
                // URL gets index 3.
                MyJobService.jsonParse(getApplicationContext(), url, watched.size() - 1);
            }
        });

        Button couponsBtn = findViewById(R.id.couponsBtn);
        couponsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), coupons.class));
            }
        });

        // Registered only after the adapter exists, since the listener redraws through it.
        sharedPref.registerOnSharedPreferenceChangeListener(prefsListener);
        scheduleDailyPriceCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWatchList();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops stored results from redrawing a destroyed screen.
        sharedPref.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    // Rebuild the rows from what is stored for each watched URL
    void showWatchList() {
        // A list that was never saved reads as null and gives an empty screen.
        ArrayList<String> watched = MyJobService.getArrayList(getApplicationContext(), "watchListSKU");
        watchListArray.clear();
        rowItems.clear();
        if (watched != null) {
            watchListArray.addAll(watched);
        }
        for (String url : watchListArray) {
            String price = "";
            // The price history is stored under the bare URL as its key, and its last entry holds
            // the latest price.
            ArrayList<String> history = MyJobService.getArrayList(getApplicationContext(), url);
            if (history != null && !history.isEmpty()) {
                String last = history.get(history.size() - 1);
                try {
                    // The price is the text after the last comma of the last entry, shown with two
                    // decimals. An entry ending ",25.5" shows "$25.50", an entry with no comma is
                    // parsed whole, and text that is not a number leaves the price blank.
                    price = "$" + String.format(Locale.US, "%.2f", Double.parseDouble(last.substring(last.lastIndexOf(",") + 1)));
                } catch (NumberFormatException e) {
                }
            }
            // the name is known only once the item has been fetched
            rowItems.add(new RowItem(sharedPref.getString("itemImage" + url, ""), sharedPref.getString("itemName" + url, url), price, null));
        }
        // Needed because the adapter's lists were changed in place.
        adapter.notifyDataSetChanged();
    }

    // MyJobService checks every watched price once a day. An existing schedule is kept, so
    // opening the app does not push the next check back.
    void scheduleDailyPriceCheck() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        Job dailyPriceCheck = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("DailyPriceCheck")
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(24 * 60 * 60, 25 * 60 * 60))
                .setReplaceCurrent(false)
                .build();
        // Unlike schedule, mustSchedule throws instead of returning a result code when the job
        // cannot be scheduled.
        dispatcher.mustSchedule(dailyPriceCheck);
    }
}
