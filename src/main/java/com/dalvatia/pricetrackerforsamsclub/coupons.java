/*
 * Lists coupon names and codes, read once from the "SamsClub Coupons" node of Firebase Realtime
 * Database, with a banner ad and an interstitial on leaving unless the "adFree" preference is set.
 * onCreate fills two parallel lists from the snapshot's children and hands them to couponAdapter,
 * or shows the not-available message when none arrive or the read fails. Back and up navigation
 * share one exit path: show the loaded interstitial, whose close listener then returns to
 * MainNavigation, or go there directly.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class coupons extends AppCompatActivity {

    /**
     * Parallel lists: index i of listName and index i of listCode describe the same coupon,
     * because onDataChange appends to both in the same step.
     */
    List<String> listName = new ArrayList<>();
    List<String> listCode = new ArrayList<>();
    ListView listView;
    /**
     * Its close listener performs the exit that back and up navigation defer whenever they show
     * it.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));

        // Requested up front so it may already be loaded by the time the user leaves.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                // REORDER_TO_FRONT brings an existing MainNavigation in the task forward instead
                // of stacking a new one, and finish drops this screen from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        AdView adView = findViewById(R.id.adView);
        // Defaults to false, so the banner shows until the preference is set true.
        boolean adFree = sp.getBoolean("adFree", false);
        if(!adFree) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final TextView couponNotAvailable = findViewById(R.id.couponNotAvailable);
        final ProgressBar ProgressBar = findViewById(R.id.ProgressBar);

        final DatabaseReference dataRef = FirebaseDatabase.getInstance().getReference().child("SamsClub Coupons");
        // A single read: later database changes do not refresh the list.
        dataRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each child key is a coupon name and its value the code; children "A"→"X" and
                // "B"→"Y" give listName [A, B] and listCode [X, Y].
                for(DataSnapshot val : dataSnapshot.getChildren()) {
                    String couponName = val.getKey();
                    if(couponName!=null) {
                        String couponCode = val.getValue(String.class);
                        listName.add(couponName);
                        listCode.add(couponCode);
                    }
                }
                // With no coupons, the not-available message replaces the progress bar.
                if(listName.size()>0) {
                    couponNotAvailable.setVisibility(View.INVISIBLE);
                    ProgressBar.setVisibility(View.INVISIBLE);
                    // Looked up and given an adapter only when there is data to show.
                    listView = findViewById(R.id.couponList);
                    listView.setAdapter(new couponAdapter(getApplicationContext(),listName,listCode));
                } else {
                    ProgressBar.setVisibility(View.INVISIBLE);
                    couponNotAvailable.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read is shown the same way as an empty result.
                ProgressBar.setVisibility(View.INVISIBLE);
                couponNotAvailable.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean adFree = sp.getBoolean("adFree", false);
        // The ad is shown only when not ad-free and already loaded, so leaving is never held up
        // waiting for a load.
        if(!adFree & mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(),MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean adFree = sp.getBoolean("adFree", false);
        if(!adFree & mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        // True tells the framework the up action was handled here.
        return true;
    }
}
