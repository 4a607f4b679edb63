/*
 * Shows one tracked item's saved name, image, model number and latest price, and charts its stored
 * price history against a user-set alert price. All state lives in default SharedPreferences under
 * keys built from a prefix plus the SKU, so getItemSKU must be set before setProductInfoFromNVM,
 * AddPriceGraph or DrawGraph run. AddPriceGraph builds the price series and leaves the last parsed
 * price in the price field, which seeds the default alert price. DrawGraph then builds the alert
 * series and styles both series, so it must follow AddPriceGraph. Editing the alert text replaces
 * only the alert series. Leaving the page, or opening price comparison, may first show an
 * interstitial ad whose close listener finishes the navigation.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ItemPage extends AppCompatActivity {
    EditText priceAlertTxt;
    /**
     * Each entry starts with a dd/MM/yyyy date in its first 10 characters and ends with the price
     * after its last comma; it is reloaded from preferences by every method that reads it and is
     * null when nothing is stored for the SKU.
     */
    ArrayList<String> skuPriceDate = new ArrayList<>();
    /**
     * goToPage is read only by the interstitial close listener, so it has to be assigned before
     * each call to show().
     */
    String getItemSKU, itemDate, itemName, itemPrice, goToPage;
    /**
     * date and price are shared by the parsing loops, so an entry that fails to parse reuses
     * whatever the previous entry left in them.
     */
    Date date = new Date();
    LineGraphSeries<DataPoint> series, series2;
    Switch graphSwitch, alertpricenotify_Switch,reducedprice_Switch;
    /**
     * After AddPriceGraph, price holds the last entry's parsed price, or 0.0 if there were no
     * entries or the last price did not parse.
     */
    Double price=0.0, getPriceAlert;
    GraphView graph;
    InterstitialAd mInterstitialAd;
    /**
     * Local copy of the "AdCount" preference, which counts down the back navigations left before
     * the next interstitial.
     */
    int adCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_page);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The interstitial starts loading here, and isLoaded() decides later whether it can be
        // shown or navigation goes straight through.
        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));
        // interstitial ID for ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // go to next page after full screen ad closes
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // A null goToPage would throw here, so the show() call sites set it first; in the
                // ComparePrices branch this activity is not finished and stays in the back stack.
                if (!goToPage.contains("ComparePrices")){
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }else{
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("item_model", sharedPref.getString("itemModelNumber"+getItemSKU, ""));
                    intent.putExtra("item_sku", getItemSKU);
                    startActivity(intent);
                }
            }
        });
        AdView bannerAd = findViewById(R.id.adView);
        AdView bannerAd2 = findViewById(R.id.adView2);
        // The same AdRequest serves both banners; with "adFree" set neither banner loads and both
        // are removed from the layout.
        if (!sharedPref.getBoolean("adFree", false)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            bannerAd.loadAd(adRequest);
            bannerAd.setVisibility(View.VISIBLE);

            bannerAd2.loadAd(adRequest);
            bannerAd2.setVisibility(View.VISIBLE);
        }else{
            bannerAd.setVisibility(View.GONE);
            bannerAd2.setVisibility(View.GONE);
        }

        // Save the SKU passed in with the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String selectedSku = extras.getString("SelectedItemPageSKU");
            // Storing the SKU lets a later launch with no extras reopen the last item, because the
            // SKU is always read back from preferences.
            sharedPref.edit().putString("SelectedItemPageSKU", selectedSku).apply();
        } else {
            Log.d("Selected Item Page SKU", "SelectedItemPageSKU is NULL");
        }

        // back button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The explanation dialog appears only once per install, because the flag is saved as soon
        // as it is shown.
        if (!sharedPref.getBoolean("FirstItemMonitor", false)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Price History Chart");
            alert.setMessage("Prices will be checked and updated daily. You will be notified of price changes.");
            alert.setPositiveButton("OK", null);
            alert.show();
            sharedPref.edit().putBoolean("FirstItemMonitor", true).apply();
        }

        // Only want keyboard on focus/touch
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Defaults to an empty string, so every per-item key becomes just its prefix when no SKU
        // was ever saved.
        getItemSKU = sharedPref.getString("SelectedItemPageSKU", "");
        setProductInfoFromNVM(getItemSKU);
        graph = findViewById(R.id.graph);
        priceAlertTxt = findViewById(R.id.editText);
        graphSwitch = findViewById(R.id.switch1);
        alertpricenotify_Switch = findViewById(R.id.switch2);
        reducedprice_Switch = findViewById(R.id.switchReducedPrice);

        // create the graph of prices in NVM
        AddPriceGraph();

        // Set saved price alert into text box
        String getPrice = sharedPref.getString("AlertPrice"+getItemSKU, Double.toString((Math.floor(price-price*.05))));
        sharedPref.edit().putString("AlertPrice"+getItemSKU, getPrice).apply();
        priceAlertTxt.setText(getPrice);
        // The watcher is attached only after setText, so filling in the saved value does not
        // trigger a redraw.
        priceAlertTxt.addTextChangedListener(textWatcher);

        DrawGraph();

        graphSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("graphSwitch"+getItemSKU, graphSwitch.isChecked());
                editor.apply();

                // The non-short-circuit | evaluates both sides; the axis starts at 0 when the
                // switch is on or the lowest value is at most 10. Otherwise, for a lowest value of
                // 24, the minimum becomes 24 - 1.2 = 22.8.
                int minyValue = (int)Math.min(series.getLowestValueY(),series2.getLowestValueY());
                if(graphSwitch.isChecked()|(minyValue <=10)) {
                    graph.getViewport().setMinY(0);
                }else{
                    graph.getViewport().setMinY(minyValue-minyValue*.05);
                }
                graph.getGridLabelRenderer().setNumVerticalLabels(7);
                graph.getGridLabelRenderer().setHumanRounding(false, true);
                graph.onDataChanged(false, false);
                graph.getViewport().setYAxisBoundsManual(true);
            }
        });

        // Both notification switches default to on for an item that has no saved setting; their
        // listeners are attached afterwards, so restoring the state here writes nothing.
        if (sharedPref.getBoolean("AlertNotificationSwitch"+getItemSKU, true)) {
            alertpricenotify_Switch.setChecked(true);
        }else{
            alertpricenotify_Switch.setChecked(false);
        }

        if (sharedPref.getBoolean("ReducedPriceNotificationSwitch"+getItemSKU, true)) {
            reducedprice_Switch.setChecked(true);
        }else{
            reducedprice_Switch.setChecked(false);
        }

        alertpricenotify_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("AlertNotificationSwitch"+getItemSKU, alertpricenotify_Switch.isChecked());
                editor.apply();
            }
        });
        reducedprice_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("ReducedPriceNotificationSwitch"+getItemSKU, reducedprice_Switch.isChecked());
                editor.apply();
            }
        });

        // navigate to the product page in the browser
        Button productPageBtn = findViewById(R.id.productPage);
        productPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Falls back to the store's home page when no product link is saved; an exception
                // from startActivity, such as when no app can open the link, is swallowed.
                String webUrl = sharedPref.getString("itemAffiliateUrl"+getItemSKU, "https://www.samsclub.com");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                Uri url = Uri.parse(webUrl);
                browserIntent.setData(url);
                // incase there is no browser
                try {
                    startActivity(browserIntent);
                } catch (Exception e){
                }
            }
        });

        // navigate to the add-to-cart page in the browser
        RelativeLayout prodheader = findViewById(R.id.prodHeader);
        prodheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String webUrl = sharedPref.getString("itemAffiliateAddCartUrl"+getItemSKU, "https://www.samsclub.com");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                Uri url = Uri.parse(webUrl);
                browserIntent.setData(url);
                // incase there is no browser
                try {
                    startActivity(browserIntent);
                } catch (Exception e){
                }
            }
        });

        // navigate to compare prices with other marketplace websites
        Button comparePageBtn = findViewById(R.id.comparePage);
        comparePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load full ad
                if (!sharedPref.getBoolean("adFree", false) && mInterstitialAd.isLoaded()) {
                    goToPage = "ComparePrices";
                    mInterstitialAd.show();
                }else{
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("item_model", sharedPref.getString("itemModelNumber"+getItemSKU, ""));
                    intent.putExtra("item_sku", getItemSKU);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Saves every edit immediately and rebuilds only the alert series; the price series is left in
     * the graph.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void afterTextChanged(Editable editable) {

            // Have nvm updated every time there is a change
            String getPrice = priceAlertTxt.getText().toString();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("AlertPrice"+getItemSKU,getPrice).apply();

            // The old alert series must be removed before DrawGraph adds a new one, or the alert
            // lines would pile up on every keystroke.
            graph.removeSeries(series2);

            DrawGraph();
        }
    };

    // Add in price history from nvm
    public void AddPriceGraph(){
        // DataPoint series, one with current price and one with entered price point to determine sale or not
        series = new LineGraphSeries<>(new DataPoint[0]);
        graph.addSeries(series);

        skuPriceDate = getArrayList(getItemSKU);

        // Add list of saved prices into the graph
        if(skuPriceDate !=null) {
            for (int i = 0; i < skuPriceDate.size(); i++) {
                String itemProduct = skuPriceDate.get(i);
                itemDate = itemProduct.substring(0, Math.min(itemProduct.length(), 10)); // get 1st 10 characters for date
                // With no comma in the entry, lastIndexOf returns -1, so the whole string is
                // parsed as the price, which normally fails and gives 0.0.
                itemPrice = itemProduct.substring(itemProduct.lastIndexOf(",") + 1); // get everyting past last comma
                try {
                    // If the date does not parse, the catch leaves both date and price holding the
                    // previous entry's values, so that point is appended again.
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(itemDate);
                    try {
                        price = Double.parseDouble(itemPrice);
                    }catch (Exception e){
                        price=0.0;
                    }
                } catch (Exception e) {
                }
                try {
                    // Any exception thrown while appending leaves that point out of the series.
                    series.appendData(new DataPoint(date, price), true, 365);
                }catch (Exception e){
                }
            }
        }
    }

    // draw the graph
    public void DrawGraph(){
        // DataPoint series, one with current price and one with entered price point to determine sale or not
        series2 = new LineGraphSeries<>(new DataPoint[0]);
        graph.addSeries(series2);

        try {
            // Reads the alert from the text box, not from preferences, so it reflects the current
            // edit; an empty or non-numeric entry becomes 0.0.
            getPriceAlert = Double.parseDouble(priceAlertTxt.getText().toString());
        }catch (NumberFormatException e) {
            getPriceAlert = 0.0;
        }

        skuPriceDate = getArrayList(getItemSKU);

        // Add alert price into this graph to show if it would be on sale
        if(skuPriceDate !=null) {
            for (int i = 0; i < skuPriceDate.size(); i++) {
                String itemProduct = skuPriceDate.get(i);
                itemDate = itemProduct.substring(0, Math.min(itemProduct.length(), 10)); // get 1st 10 characters for date
                itemPrice = itemProduct.substring(itemProduct.lastIndexOf(",") + 1); // get everyting past last comma
                try {
                    // Only the date is parsed here; every point uses the same y value,
                    // getPriceAlert.
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(itemDate);
                } catch (ParseException e){
                }
                try {
                    series2.appendData(new DataPoint(date, getPriceAlert), true, 365);
                }catch (Exception e){
                }
            }
        }

        // title and color
        series.setTitle("Sale Price");
        series.setColor(Color.BLUE);
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(10);
        series.setThickness(8);
        series2.setTitle("Alert Price");
        series2.setColor(Color.RED);
        series2.setDrawDataPoints(true);
        series2.setDataPointsRadius(10);
        series2.setThickness(8);

        // determine x-axis label format
        graph.getViewport().setMaxX(series.getHighestValueX());
        graph.getViewport().setMinX(series.getLowestValueX());
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getGridLabelRenderer().setHumanRounding(false, true);
        graph.onDataChanged(false, false);

        // set date label formatter
        SimpleDateFormat dateFormat_forGraph = new SimpleDateFormat("MM/dd", Locale.US);
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext(), dateFormat_forGraph));
        // With fewer than 4 entries there is one label per entry; otherwise there are 4. A null
        // list leaves the label count as it was.
        if(skuPriceDate != null) {
            // limit x labels if only few data points
            if (skuPriceDate.size() < 4) {
                graph.getGridLabelRenderer().setNumHorizontalLabels(skuPriceDate.size());
            } else {
                graph.getGridLabelRenderer().setNumHorizontalLabels(4);
            }
        }
        graph.getGridLabelRenderer().setNumVerticalLabels(8);
        graph.setCursorMode(true);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Restores the saved zero-based switch state; this runs before the switch listener is
        // attached in onCreate, but on later redraws it calls the listener, which writes back the
        // same value.
        if (sharedPref.getBoolean("graphSwitch"+getItemSKU, false)) {
            graphSwitch.setChecked(true);
        }else{
            graphSwitch.setChecked(false);
        }

        // set manual y bounds to have nice rounding based on range of y values
        int minyValue = (int)Math.min(series.getLowestValueY(),series2.getLowestValueY());
        if(graphSwitch.isChecked()|(minyValue <=10)) {
            graph.getViewport().setMinY(0);
        }else{
            graph.getViewport().setMinY(minyValue-minyValue*.05);
        }
        // The top margin is 5% of the highest value, truncated to a whole number: 25.99 gives
        // 25.99 + (int)1.2995 = 26.99, while values under 20 get no margin.
        graph.getViewport().setMaxY( Math.max(series.getHighestValueY(),series2.getHighestValueY())+(int)(Math.max(series.getHighestValueY(),series2.getHighestValueY())*.05));
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setScrollable(true);
        graph.getViewport().setScrollableY(true);
        graph.getViewport().setScalable(true);
        graph.getViewport().setScalableY(true);
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.BOTTOM);

    }

    // Set item page information based on saved information (from item selection)
    void setProductInfoFromNVM(String getItemSKU){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        itemName = sharedPref.getString("itemName"+getItemSKU, "");
        String itemImage = sharedPref.getString("itemImage"+getItemSKU, "");
        Double itemPrice;

        // load saved prices
        skuPriceDate = getArrayList(getItemSKU);

        // get last saved price
        try {
            // If the list is null or empty the exception is caught and the shown price is 0.00.
            String myString = skuPriceDate.get(skuPriceDate.size()-1);
            itemPrice = Double.parseDouble(myString.substring(myString.lastIndexOf(",") + 1));
        } catch (Exception e){
            itemPrice=0.0;
        }


        // Set info
        ImageView imageIcon = findViewById(R.id.iconItem);
        TextView titleText = findViewById(R.id.titleItem);
        TextView skuText = findViewById(R.id.sku);
        TextView priceText = findViewById(R.id.priceItem);

        // fall back to the placeholder image if loading fails
        try {
            // Picasso shows the placeholder while loading and on error; the catch covers
            // exceptions thrown while building the request, for example from an empty image path.
            RequestCreator requestCreator = Picasso.get().load(itemImage);
            requestCreator.placeholder(R.drawable.photo);
            requestCreator.error(R.drawable.photo);
            requestCreator.into(imageIcon);
        }catch (Exception e){
            RequestCreator requestCreator = Picasso.get().load(R.drawable.photo);
            requestCreator.placeholder(R.drawable.photo);
            requestCreator.error(R.drawable.photo);
            requestCreator.into(imageIcon);
        }
        titleText.setText(itemName);
        skuText.setText("SKU: "+sharedPref.getString("itemModelNumber"+getItemSKU, ""));
        // Always formatted to two decimals in US style, so 24.5 is shown as "$24.50".
        priceText.setText("$"+String.format(Locale.US,"%.2f", itemPrice));
    }

    // go to next page when back arrow is clicked
    @Override
    public boolean onSupportNavigateUp() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Counter trace: with AdCount at 0 and an ad loaded, the ad shows and the counter resets
        // to "Ad_Cfg" (default 3), then drops to 2, so three more exits pass before the next ad.
        // With no ad loaded, 0 is stored as -1.
        if (!sharedPref.getBoolean("adFree", false)) {
            adCount = sharedPref.getInt("AdCount", 0);
            if (adCount <= 0) {
                if (mInterstitialAd.isLoaded()) {
                    goToPage = "MainNavigation";
                    // Navigation to MainNavigation happens in the ad listener's onAdClosed once
                    // the ad is dismissed.
                    mInterstitialAd.show();
                    adCount = sharedPref.getInt("Ad_Cfg", 3);
                }else{
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            adCount = adCount - 1;
            sharedPref.edit().putInt("AdCount", adCount).apply();
        }else{
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        return true;
    }

    // go to main navigation page when the back button is pressed
    @Override
    public void onBackPressed() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!sharedPref.getBoolean("adFree", false)) {
            adCount = sharedPref.getInt("AdCount", 0);
            if (adCount <= 0) {
                if (mInterstitialAd.isLoaded()) {
                    goToPage = "MainNavigation";
                    mInterstitialAd.show();
                    adCount = sharedPref.getInt("Ad_Cfg", 3);
                    adCount = adCount - 1;
                }else{
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                adCount = adCount - 1;
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            sharedPref.edit().putInt("AdCount", adCount).apply();
        }else{
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    // load the saved price/date list stored as JSON under the given key
    public ArrayList<String> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.shareChartIcon){
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 100 ms as feedback when the share icon is tapped.
            v.vibrate(100);
            // Check write permissions
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 12 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
            } else {
                // initiate the share feature
                takeScreenShot();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 12: {
                // Only the first result, for READ_EXTERNAL_STORAGE, decides whether the screenshot
                // is taken.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenShot();
                } else {
                    Toast.makeText(getApplicationContext(), "Need Permission to Share Price History", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {

            }
        }
    }

    private void takeScreenShot(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String webUrl = sharedPref.getString("itemAffiliateUrl"+getItemSKU, "https://www.samsclub.com");

        final String fileName = generateFilename();
        final ScrollView scrollView = findViewById(R.id.scrollView);
        // Measures the scroll view's first child, so the bitmap covers the whole scrollable page
        // and not just the part on screen.
        Bitmap bitmap = getBitmapFromView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());

        // The generated path is passed as the image title; MediaStore stores the image and returns
        // a content URI string that becomes the share stream.
        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, fileName, null);

        Uri BitmapUri = Uri.parse(path);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Price Tracker for SamsClub");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Price Tracker for SamsClub \n"+itemName+"\n"+webUrl);
        shareIntent.putExtra(Intent.EXTRA_STREAM, BitmapUri);
        // in case no app can handle the share
        try {
            // Any exception from starting the chooser is swallowed.
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } catch (Exception e){
        }
    }

    private String generateFilename() {
        // A timestamp to the second makes names unique for shares more than a second apart.
        String date =
                new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.getDefault()).format(new Date());
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "PriceTrackerforSamsClub/" + date + "_screenshot.jpg";
    }

    private Bitmap getBitmapFromView(View view, int height, int width) {
        // The bitmap's width and height come from the caller, so the whole view is drawn even when
        // it is taller than the screen.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first, so a view with no background still gets a solid white
        // backdrop instead of transparent pixels.
        if(bgDrawable!=null){
            bgDrawable.draw(canvas);
        } else{
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }
}
