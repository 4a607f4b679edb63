/*
 * Shows the coupon code that the list adapter saved in default preferences, with buttons that copy
 * the code to the clipboard or share it with its title as text. A banner is loaded and shown only
 * while "adFree" is false. An interstitial is always loaded but shown only under that same
 * condition, after a copy or before the share chooser. Back and up both return to the coupons
 * screen and close this one.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class couponCode extends AppCompatActivity {

    /**
     * Reloaded after each close, so a later copy or share can show another ad.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_code);
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Initialize AdMob
        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // An interstitial is shown once per load, so reloading on close keeps one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        final AdView mAdView = findViewById(R.id.adView);

        // adFree defaults to false, so ads appear until it is set.
        if (!SP.getBoolean("adFree", false)) {

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);

        }else{
            mAdView.setVisibility(View.GONE);

        }

        // Final so the click listeners below can capture them.
        final String getCode;
        final String getCodeTitle;


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above makes the toolbar the action bar that these calls configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView code = findViewById(R.id.code);
        Button copyBtn = findViewById(R.id.couponCopyBtn);
        Button shareBtn = findViewById(R.id.couponShareBtn);

        // Both fall back to "Not Available" when no coupon has been saved yet.
        getCode = SP.getString("CouponCode","Not Available");
        getCodeTitle = SP.getString("CouponCodeTitle","Not Available");
        code.setText(getCode);

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A 100 ms buzz confirms the tap; getSystemService may return null, hence the
                // check.
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (v != null) v.vibrate(100);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // Only the code is copied, not its title; the first argument is just the clip's
                // label.
                ClipData clip = ClipData.newPlainText("SamsClub Code",getCode);
                if(clipboard!=null){

                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Code Successfully Copied!", Toast.LENGTH_LONG).show();
                }

                if (!SP.getBoolean("adFree", false)) {
                    // If the ad has not arrived yet, the tap shows nothing extra.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (v != null) v.vibrate(100);

                // The ad is shown before the chooser opens.
                if (!SP.getBoolean("adFree", false)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for SamsClub");
                // The shared text is the title, the code in single quotes, then a fixed invitation
                // line.
                String Responsetosend = getCodeTitle + " Code: '" + getCode + "'\n" + "Check out Price Tracker for SamsClub Coupons! \n https://play.google.com/store/apps/details?id=com.dalvatia.pricetrackerforsamsclub";
                shareIntent.putExtra(Intent.EXTRA_TEXT, Responsetosend);
                startActivity(Intent.createChooser(shareIntent,"Share Via"));
            }
        });
    }


    @Override
    public void onBackPressed() {
        // REORDER_TO_FRONT brings an existing coupons screen forward instead of stacking a new
        // one; finish then removes this screen.
        Intent intent = new Intent(getApplicationContext(), coupons.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(getApplicationContext(), coupons.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        // Up behaves like back; returning true marks the navigation as handled.
        return true;
    }
}
