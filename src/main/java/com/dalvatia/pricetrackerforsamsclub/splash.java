/*
 * Shows a splash layout for one second, then sends users without the "adFree" preference to
 * Ad_Purchase and the rest to MainNavigation, finishing itself either way.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Routes after 1000 ms, leaving the main thread free to draw the splash meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The preference is read when the delay fires, not when the splash is created.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean adFree = sp.getBoolean("adFree", false);
                if(!adFree) {
                    Intent adPurchase = new Intent(getApplicationContext(), Ad_Purchase.class);
                    startActivity(adPurchase);
                    // Finishing keeps back navigation from returning to the splash.
                    finish();
                }  else {
                    Intent mainActivity = new Intent(getApplicationContext(), MainNavigation.class);
                    startActivity(mainActivity);
                    finish();
                }
            }
        }, 1000);
    }
}
