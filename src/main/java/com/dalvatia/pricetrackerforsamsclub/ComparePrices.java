/*
 * Shows the item's model number and a list of marketplaces, and opens the browser on the chosen
 * marketplace's search for that model. The model arrives as an intent extra. Without one the list
 * still shows, but a tap only shows a toast.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Lists other marketplaces; a row opens the browser on that marketplace's search for the item's
 * model number (the extra "item_model"). Names and search URL prefixes are parallel string arrays.
 */
public class ComparePrices extends AppCompatActivity {

    /**
     * Never null after onCreate: a missing extra becomes the empty string, which both the header
     * and the click handler treat as no model.
     */
    String itemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_prices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        itemModel = getIntent().getStringExtra("item_model");
        if (itemModel == null) {
            itemModel = "";
        }
        TextView modelNumber = findViewById(R.id.modelNumber);
        if (itemModel.isEmpty()) {
            modelNumber.setText(R.string.compare_no_model);
        } else {
            modelNumber.setText("Model: " + itemModel);
        }

        // The rows come from the names array, so the tapped position indexes this array. Both
        // arrays must keep the same length and order, or a tap opens the wrong search or runs past
        // the end.
        final String[] searchUrls = getResources().getStringArray(R.array.marketplace_search_urls);
        ListView marketList = findViewById(R.id.marketList);
        marketList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.marketplace_names)));
        marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (itemModel.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.compare_no_model, Toast.LENGTH_LONG).show();
                    return;
                }
                // The model is percent-encoded and appended to the prefix, so a model "TV 55" is
                // added as "TV%2055".
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrls[position] + Uri.encode(itemModel)));
                // incase there is no browser
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });
    }

    // back to the item page it was opened from
    @Override
    public boolean onSupportNavigateUp() {
        // Finishing pops this screen off the back stack instead of starting a new parent activity.
        finish();
        return true;
    }
}
