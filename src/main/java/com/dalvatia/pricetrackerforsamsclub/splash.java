package com.dalvatia.pricetrackerforsamsclub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // Blocks the main thread for 1000 ms before routing.
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
            // the next screen is opened in the finally block either way
        } finally {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean userOptedIn = sp.getBoolean("adFree", false);
            // Users without the "adFree" flag see Ad_Purchase first. finish() keeps back from
            // returning to the splash.
            if(!userOptedIn) {
                Intent adPurchase = new Intent(getApplicationContext(), Ad_Purchase.class);
                startActivity(adPurchase);
                finish();
            }  else {
                Intent mainActivity = new Intent(getApplicationContext(), MainNavigation.class);
                startActivity(mainActivity);
                finish();
            }
        }
    }
}
