/*
 * Refreshes the price of every watched item in the background. onStartJob reads the list stored
 * under "watchListSKU" and calls jsonParse once per entry, passing the entry's index as the
 * notification id. jsonParse sends one GET to the metadata service through a single static Volley
 * queue and tags the request with the calling context. Its response handler writes the item's
 * details, alert price, trend icon and a per-day price history into default shared preferences,
 * and posts a notification from Picasso callbacks when the price has dropped. The job counts down
 * its own tagged requests with a queue listener, reports itself finished when the count reaches
 * zero, and onDestroy detaches that listener.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyJobService extends JobService {

    /**
     * Watched URLs for the current run, reloaded from preferences at each start; null when the
     * list was never saved.
     */
    ArrayList<String> watchListArray = new ArrayList<>();
    /**
     * Last bitmap delivered to a notification callback, shared by all of them; it is set just
     * before use as the large icon and set to null after a failed load.
     */
    static Bitmap bitmapImage;
    // Picasso holds a Target only weakly, so each one is kept here until one of its callbacks runs.
    static final Set<Target> imageTargets = new HashSet<>();
    // One queue serves every fetch; a queue per fetch would leave its dispatcher threads running.
    static RequestQueue queue;
    /**
     * Listener this run adds to the shared queue; kept so onDestroy can remove it, because the
     * static queue outlives the service.
     */
    RequestQueue.RequestFinishedListener<Object> requestsFinished;

    @Override
    public boolean onStartJob(final JobParameters params) {

        // getArrayList returns null for a key that was never written, so both the loop and the
        // check below guard against null.
        watchListArray = getArrayList(MyJobService.this, "watchListSKU");
        if (watchListArray != null) {
            for (int i = 0; i < watchListArray.size(); i++) {

                // Index i becomes the notification id and PendingIntent request code k, so each
                // watched item replaces only its own notification.
                jsonParse(MyJobService.this, watchListArray.get(i), i);
            }
        }

        // With nothing requested the job is already done.
        if (watchListArray == null || watchListArray.isEmpty()) {
            // Returning false tells the dispatcher no work is pending, so no jobFinished call is
            // expected.
            return false;
        }
        // The job is reported finished once every request of this run has finished.
        final int[] pending = {watchListArray.size()};
        // The one-element array lets the anonymous listener decrement a count that the enclosing
        // method declared.
        requestsFinished = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Only requests tagged with this service instance count, compared by identity, so
                // fetches made with other contexts on the same static queue leave the count alone.
                // Volley also calls this after an error, so a failed fetch still counts down.
                // Example: three watched URLs start the count at 3, and jobFinished runs on the
                // third completion.
                if (request.getTag() == MyJobService.this && --pending[0] == 0) {
                    // false requests no reschedule.
                    jobFinished(params, false);
                }
            }
        };
        // queue is non-null here: the early return guarantees the loop ran jsonParse at least
        // once, and jsonParse creates the queue on first use.
        queue.addRequestFinishedListener(requestsFinished);

        // true keeps the job open until the listener calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the dispatcher not to retry a job stopped early; requests already
        // queued are left running.
        return false;
    }

    @Override
    public void onDestroy() {
        // Null when onStartJob returned before registering a listener, in which case there is
        // nothing to detach.
        if (requestsFinished != null) {
            queue.removeRequestFinishedListener(requestsFinished);
        }
        super.onDestroy();
    }

    /**
     * Fetches metadata for one watched URL. On a usable response it stores the name, image, model
     * number, alert price, trend icon and daily price history, and may post a notification with id k.
     */
    static void jsonParse(final Context context, String url, final int k) {
        // tmpURL keeps the URL as received; every preference key below is built from it, not from
        // the escaped copy sent to the server.
        final String tmpURL = url;

        // Escapes '+', '=', '&' and '#' so they stay inside the url query parameter, and drops
        // encoded double quotes. Example: "a+b=c&d" becomes "a%2Bb%3Dc%26d".
        url = url.replace("+", "%2B").replace("=", "%3D").replace("&", "%26").replace("#", "%23").replace("%22", "");
        // Built once from the application context so the shared queue does not hold on to
        // whichever service or activity called first.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }


        // The escaped item URL travels as the url query parameter; the base address comes from the
        // metadata_api_url string resource.
        final String GET_URL = context.getString(R.string.metadata_api_url) + "/api/product/metadata?url=" + (url);

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, GET_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {


                    // A missing field makes getString throw a JSONException; the catch at the end
                    // prints it, and nothing is stored.
                    String itemName = response.getString("title");
                    // Keeps only digits and dots. For example, "$1,299.99" becomes "1299.99", and
                    // a price with no digits becomes empty.
                    String itemPrice = response.getString("price").replaceAll("[^\\d.]", "");
                    String imageURL = response.getString("imageUrl");
                    String SKU = response.getString("sku");

                    // Only an empty string or the exact text "0" counts as unusable.
                    boolean usablePrice = (!itemPrice.equals("")) & !itemPrice.equals("0");

                    // Nothing is stored or notified unless the price is usable, the title is
                    // non-empty, and the cleaned price differs from the SKU text.
                    if (!itemPrice.equals(SKU) & usablePrice & !itemName.equals("")) {

                        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
                        // Each value is saved under its label followed by the raw URL, for example
                        // "itemName" plus the URL.
                        SP.edit().putString("itemName" + tmpURL, itemName).apply();
                        SP.edit().putString("itemImage" + tmpURL, imageURL).apply();
                        SP.edit().putString("itemModelNumber" + tmpURL, SKU).apply();

                        // History for this item, stored under the raw URL itself as a JSON list of
                        // "dd/MM/yyyy,price" strings with the newest last; null before the first
                        // save.
                        ArrayList<String> tmpDateAndPrice = getArrayList(context, tmpURL);
                        String tmpDate = "";
                        Double tPrice = 0.0;
                        if (tmpDateAndPrice != null) {

                            // The newest entry supplies both the last recorded day and the last
                            // price. A stored list that is empty makes get throw, which ends this
                            // response in the outer catch.
                            tmpDate = tmpDateAndPrice.get(tmpDateAndPrice.size() - 1);
                            // The first 10 characters are the date written with the dd/MM/yyyy
                            // pattern further down.
                            tmpDate = tmpDate.substring(0, Math.min(tmpDate.length(), 10));

                            String lastPrice = tmpDateAndPrice.get(tmpDateAndPrice.size() - 1);
                            // The text after the last comma is the price; if it does not parse,
                            // tPrice stays 0.0.
                            lastPrice = lastPrice.substring(lastPrice.lastIndexOf(",") + 1);
                            try {
                                tPrice = Double.parseDouble(lastPrice);
                            } catch (NumberFormatException nfe) {
                            }
                        }

                        String AlertPriceStr = "";
                        String yesterdaysDate = "";
                        Double yPrice = 0.0;
                        // The entry before the newest supplies yPrice. With fewer than two entries
                        // yPrice stays 0.0, so only tPrice can trigger a notification.
                        if (tmpDateAndPrice != null && tmpDateAndPrice.size() >= 2) {

                            yesterdaysDate = tmpDateAndPrice.get(tmpDateAndPrice.size() - 2);
                            yesterdaysDate = yesterdaysDate.substring(0, Math.min(yesterdaysDate.length(), 10));

                            // Re-reads the same entry and keeps only the text after its last
                            // comma, the price, which is parsed into yPrice.
                            yesterdaysDate = tmpDateAndPrice.get(tmpDateAndPrice.size() - 2);
                            yesterdaysDate = yesterdaysDate.substring(yesterdaysDate.lastIndexOf(",") + 1);
                            try {
                                yPrice = Double.parseDouble(yesterdaysDate);
                            } catch (NumberFormatException nfe) {
                            }
                        }


                        // Zero is the fallback when the cleaned price will not parse, as with
                        // "1.2.3".
                        Double nPrice = 0.0;
                        Double alertPrice = 0.0;
                        try {
                            nPrice = Double.parseDouble(itemPrice);
                        } catch (NumberFormatException nfe) {
                        }
                        // The default alert price is the current price less 5 percent, rounded
                        // down: 19.98 gives floor(18.981) = 18.0, stored as "18.0". An existing
                        // value is read back and rewritten unchanged, so the first usable fetch
                        // fixes the default.
                        AlertPriceStr = SP.getString("AlertPrice" + tmpURL, Double.toString(Math.floor(nPrice - (nPrice * 0.05))));

                        SP.edit().putString("AlertPrice" + tmpURL, AlertPriceStr).apply();

                        try {
                            alertPrice = Double.parseDouble(AlertPriceStr);
                        } catch (NumberFormatException nfe) {
                        }


                        // The trend icon compares with the newest stored price using a 0.1 dead
                        // band. With a last price of 20.00, a new price of 19.85 sets
                        // PriceDownArrow, while 20.05 leaves the icon as it was.
                        if (tmpDateAndPrice != null) {
                            if (nPrice + 0.1 < tPrice) {
                                SP.edit().putString("PriceUpDownIcon" + tmpURL, "PriceDownArrow").apply();
                            } else if (nPrice > tPrice + 0.1) {
                                SP.edit().putString("PriceUpDownIcon" + tmpURL, "PriceUpArrow").apply();
                            }
                        }


                        // Both notification switches count as on when they were never set.
                        if (SP.getBoolean("ReducedPriceNotificationSwitch" + tmpURL, true)) {

                            // Price-drop case: the price fell below either stored price but is
                            // still above the alert price. For example, alert 18.0, previous 20.00
                            // and now 19.50 posts "Price Reduced to $19.50".
                            if ((nPrice > alertPrice) && (nPrice < yPrice || nPrice < tPrice)) {

                                // keep holds the Target strongly until a callback removes it; the
                                // notification is built inside the callback so it can carry the
                                // item image.
                                Picasso.get().load(imageURL).into(keep(new Target() {

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                        // The reference is dropped first so the set does not grow
                                        // with each delivered image.
                                        imageTargets.remove(this);
                                        bitmapImage = bitmap;

                                        Intent viewIntent = new Intent(context, ItemPage.class);
                                        viewIntent.putExtra("SelectedItemPageSKU", tmpURL);
                                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // Request code k keeps each item's PendingIntent separate,
                                        // and FLAG_UPDATE_CURRENT writes this URL into an existing
                                        // one with the same code.
                                        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, k, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        // Each item gets its own channel id: "CH_ID" plus the raw
                                        // URL.
                                        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "CH_ID" + tmpURL);

                                        // From Android 8 the channel's importance, not the builder
                                        // priority, decides how the notification appears;
                                        // PRIORITY_MAX takes effect only on older versions.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        } else {

                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        }

                                        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                                        // The channel is created before notify because from
                                        // Android 8 a notification posted to a channel that does
                                        // not exist is not shown; re-creating an existing channel
                                        // keeps its importance.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notifyChannel = new NotificationChannel("CH_ID" + tmpURL, "Price Watch Notify", NotificationManager.IMPORTANCE_HIGH);
                                            notifyChannel.setDescription("Price Tracker for SamsClub Price Alert Notification");
                                            notifyChannel.enableLights(true);
                                            notifyChannel.enableVibration(false);
                                            notifyManager.createNotificationChannel(notifyChannel);
                                        }

                                        // Id k replaces any earlier notification for the same
                                        // watched item.
                                        notifyManager.notify(k, nBuilder.build());
                                    }


                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                        imageTargets.remove(this);
                                        bitmapImage = null;

                                        Intent viewIntent = new Intent(context, ItemPage.class);
                                        viewIntent.putExtra("SelectedItemPageSKU", tmpURL);
                                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, k, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "CH_ID" + tmpURL);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        } else {
                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        }

                                        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notifyChannel = new NotificationChannel("CH_ID" + tmpURL, "Price Watch Notify", NotificationManager.IMPORTANCE_HIGH);
                                            notifyChannel.setDescription("Price Tracker for SamsClub Price Alert Notification");
                                            notifyChannel.enableLights(true);
                                            notifyChannel.enableVibration(false);
                                            notifyManager.createNotificationChannel(notifyChannel);
                                        }

                                        notifyManager.notify(k, nBuilder.build());

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                }));
                            }
                        }


                        if (SP.getBoolean("AlertNotificationSwitch" + tmpURL, true)) {

                            // Alert case: the price is at or below the alert price and below a
                            // stored price. For example, alert 18.0, previous 19.00 and now 17.99
                            // posts "Price Alert! Price Reduced to $17.99". This case needs nPrice
                            // <= alertPrice and the one above needs nPrice > alertPrice, so a
                            // fetch posts at most one notification.
                            if ((nPrice <= alertPrice) && (nPrice < yPrice || nPrice < tPrice)) {

                                // Same Target handling as the price-drop case; only the text
                                // differs.
                                Picasso.get().load(imageURL).into(keep(new Target() {

                                    @Override

                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                        imageTargets.remove(this);
                                        bitmapImage = bitmap;

                                        Intent viewIntent = new Intent(context, ItemPage.class);
                                        viewIntent.putExtra("SelectedItemPageSKU", tmpURL);
                                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, k, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "CH_ID" + tmpURL);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);
                                        } else {

                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);
                                        }

                                        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notifyChannel = new NotificationChannel("CH_ID" + tmpURL, "Price Watch Notify", NotificationManager.IMPORTANCE_HIGH);
                                            notifyChannel.setDescription("Price Tracker for SamsClub Price Alert Notification");
                                            notifyChannel.enableLights(true);
                                            notifyChannel.enableVibration(false);
                                            notifyManager.createNotificationChannel(notifyChannel);
                                        }

                                        notifyManager.notify(k, nBuilder.build());
                                    }


                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                        imageTargets.remove(this);
                                        bitmapImage = null;

                                        Intent viewIntent = new Intent(context, ItemPage.class);
                                        viewIntent.putExtra("SelectedItemPageSKU", tmpURL);
                                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, k, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "CH_ID" + tmpURL);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);
                                        } else {
                                            nBuilder.setContentIntent(viewPendingIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                    .setSmallIcon(R.drawable.samsclubapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);
                                        }

                                        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notifyChannel = new NotificationChannel("CH_ID" + tmpURL, "Price Watch Notify", NotificationManager.IMPORTANCE_HIGH);
                                            notifyChannel.setDescription("Price Tracker for SamsClub Price Alert Notification");
                                            notifyChannel.enableLights(true);
                                            notifyChannel.enableVibration(false);
                                            notifyManager.createNotificationChannel(notifyChannel);
                                        }

                                        notifyManager.notify(k, nBuilder.build());

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                }));
                            }
                        }


                        // Today's date in the device's default locale, ten characters long to
                        // match the substring taken above.
                        String currentDateandTime = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

                        // On the same day as the newest entry, that entry is overwritten, keeping
                        // one entry per day. tmpDate starts as "", so this non-short-circuit &
                        // cannot throw when the list is null.
                        if ((tmpDateAndPrice != null) & tmpDate.equals(currentDateandTime)) {
                            tmpDateAndPrice.set(tmpDateAndPrice.size() - 1, currentDateandTime + "," + itemPrice);
                            saveArrayList(context, tmpDateAndPrice, tmpURL);
                        } else if (tmpDateAndPrice == null) {
                            // The first price ever fetched for this URL starts a new history.
                            tmpDateAndPrice = new ArrayList<String>();
                            tmpDateAndPrice.add(currentDateandTime + "," + itemPrice);
                            saveArrayList(context, tmpDateAndPrice, tmpURL);
                        } else {
                            // A new day appends, so the list grows by one entry per day on which a
                            // fetch succeeds.
                            tmpDateAndPrice.add(currentDateandTime + "," + itemPrice);
                            saveArrayList(context, tmpDateAndPrice, tmpURL);
                        }
                    }

                } catch (Exception e) {
                    // Any exception stops processing of this response; preference writes already
                    // applied remain.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only printed; nothing is stored and no notification is posted.
                error.printStackTrace();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each attempt sends a JSON content type and a fixed Authorization value.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "YOUR_VIGLINK_API_KEY");

                return params;
            }
        };
        // 30 s first timeout, up to 2 retries and backoff multiplier 1, which doubles the timeout
        // on each retry: 30 s, 60 s, 120 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,2,1));
        // The tag tells the job's requests apart from those made for other callers.
        jsonObjReq.setTag(context);
        queue.add(jsonObjReq);
    }


    /** Holds target strongly until Picasso calls it back. */
    static Target keep(Target target) {
        // Each callback above removes its target again once Picasso delivers or fails.
        imageTargets.add(target);
        return target;
    }

    /**
     * Serializes the list with Gson and stores it as one JSON string under key; apply writes to
     * disk asynchronously, while later reads see the value at once.
     */
    public static void saveArrayList(Context context, ArrayList<String> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when key was never written, since Gson maps a null string to null. The
     * TypeToken subclass keeps the ArrayList<String> element type for Gson.
     */
    public static ArrayList<String> getArrayList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

}
