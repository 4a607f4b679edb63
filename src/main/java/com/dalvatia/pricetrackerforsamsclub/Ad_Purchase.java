/*
 * Sells the single ad-free in-app product and records the result. Pressing buy connects the
 * billing client, queries the product by the id in the string resources, and launches the store's
 * purchase screen. The store then calls onPurchasesUpdated, which stores the "adFree" preference
 * and moves on to MainNavigation. Any failure along the way only shows the unavailable message and
 * leaves the user on this screen. The billing client is built once in onCreate, shared by every
 * step, and closed in onDestroy.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Offers the ad-free purchase through Google Play Billing. Only a completed purchase stores the
 * "adFree" flag that every screen reads; the user can also go on with ads.
 */
public class Ad_Purchase extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built in onCreate with this activity as its purchase listener; every later billing call goes
     * through it until onDestroy ends its connection.
     */
    BillingClient billingClient;
    /**
     * Stays hidden until showUnavailable makes it visible with the unavailable text.
     */
    TextView purchaseMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_purchase);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        purchaseMessage = findViewById(R.id.purchaseMessage);
        // Pending one-time purchases are allowed, but onPurchasesUpdated acts only on the
        // PURCHASED state, so a pending payment stores nothing until the store reports it
        // complete.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        Button buyBtn = findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A connection is started on each press. The product query runs only after setup
                // reports OK, and both a failed setup and a later disconnect end in the
                // unavailable message.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryAdFreeProduct();
                        } else {
                            showUnavailable();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        showUnavailable();
                    }
                });
            }
        });

        Button continueBtn = findViewById(R.id.continueBtn);
        // Leaves without storing the flag, so the app keeps showing ads.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainNavigation();
            }
        });
    }

    // query the one in-app product, then let the store show its purchase screen
    void queryAdFreeProduct() {
        // The product id comes from a string resource and must name a one-time (INAPP) product,
        // because that is the type queried here.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getString(R.string.ad_free_product_id))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                // An OK response with no details, such as one for an id the store does not know,
                // is treated like a failed query.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                    showUnavailable();
                    return;
                }
                // Only one product is asked for, so the first entry is the ad-free product.
                BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0))
                        .build();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productParams))
                        .build();
                // The purchase result does not come back here; the store delivers it to
                // onPurchasesUpdated through the listener set in onCreate.
                billingClient.launchBillingFlow(Ad_Purchase.this, flowParams);
            }
        });
    }

    // a completed purchase is acknowledged and removes the ads
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, or an OK without a list, changes nothing and leaves the
        // user on this screen.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The acknowledgement is sent only for a purchase not yet acknowledged; a repeat
                // delivery of an acknowledged one goes straight to storing the flag.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        }
                    });
                }
                // The flag is written without waiting for the acknowledgement's answer; apply()
                // saves it in the background.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adFree", true).apply();
                openMainNavigation();
                // The first completed purchase is enough, and openMainNavigation has already
                // finished this screen.
                return;
            }
        }
    }

    void showUnavailable() {
        // The view change is posted to the main thread, so it works whichever thread a billing
        // callback calls this from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchaseMessage.setText(R.string.ad_purchase_unavailable);
                purchaseMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    void openMainNavigation() {
        // finish() removes this screen, so Back from the watch list does not return to the
        // purchase offer.
        Intent mainActivity = new Intent(getApplicationContext(), MainNavigation.class);
        startActivity(mainActivity);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the connection that a buy press opened before the activity goes away.
        billingClient.endConnection();
        super.onDestroy();
    }
}
