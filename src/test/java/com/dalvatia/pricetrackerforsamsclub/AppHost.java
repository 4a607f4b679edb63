/*
 * Test helpers shared by the Robolectric tests. startProviders must run first in each test: it
 * resets Picasso, then creates the providers the app needs, including a file-backed media store.
 * startServer serves a folder on the port taken from the app's metadata API URL, and page writes
 * HTML files into that folder, so the app's requests reach local files. waitFor drives the main
 * looper until an asynchronous result has arrived.
 */
package com.dalvatia.pricetrackerforsamsclub;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Does the host's part that Robolectric skips: it lists the manifest's providers but never
 * creates them, so Picasso and FirebaseApp would not start, and it has no media store for
 * ItemPage's screenshots. Also starts the stand-in server on
 * the port that the settings name, and writes the product pages it serves.
 */
final class AppHost {
    /**
     * The providers' authorities are built from this prefix and must match the authorities in the
     * app's manifest.
     */
    private static final String PACKAGE = "com.dalvatia.pricetrackerforsamsclub";

    static void startProviders() throws ReflectiveOperationException {
        // Robolectric empties the loopers' queues after each test, which can strand an image load
        // that was still running in the shared Picasso; later loads of that image would join it
        // and never finish. Each test starts with its own Picasso, as each app start does.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // Clearing the static singleton lets PicassoProvider build a fresh instance when it is
        // created next.
        picasso.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class, PACKAGE + ".com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        // Registered under the real media store authority, so the app's content resolver calls
        // reach MediaStoreHost.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** The phone's media store, as far as MediaStore.Images.Media.insertImage uses it: one file per image. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Counts up from 0, so inserted images get ids 1, 2, 3 and so on, and each id gets its own
         * file.
         */
        private long lastId;

        @Override public boolean onCreate() { return true; }
        /**
         * The returned URI carries the new id, which openFile later turns into a file name.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++lastId); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        /**
         * Nothing can be queried back; only insert and openFile carry data.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is named after the id, so an id of 5 maps to media5.jpg in the app's cache
            // folder.
            File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment() + ".jpg");
            // MODE_CREATE is added so that a write to a new id creates its file. Reading an id
            // that was never written fails with FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    /** Runs the main looper, moving its clock, until done holds or about ten seconds pass. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 25 ms so background threads such as the server can make progress. It
        // then moves the looper clock 250 ms so that due posts and delayed callbacks run; 400
        // rounds give 100 seconds of looper time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The last check is returned rather than thrown on, so callers assert on it with their own
        // message.
        return done.getAsBoolean();
    }

    static String serverUrl() {
        // Read from the app's own resources, so the tests follow whatever address the build gives
        // the app.
        return RuntimeEnvironment.getApplication().getString(R.string.metadata_api_url);
    }

    static HttpServer startServer(Path folder) throws IOException {
        // Only the port is used, so the URL's host must reach the local machine for the app's
        // requests to arrive.
        return StandInServer.start(Uri.parse(serverUrl()).getPort(), folder);
    }

    /** Writes a product page with the meta tags the metadata API reads; returns its URL. */
    static String page(Path folder, String name, String title, String price, String sku) throws IOException {
        // The values are inserted as they are, so the arguments must not contain double quotes.
        // The image tag points at /none.png on the same server.
        Files.write(folder.resolve(name), ("<html><head><meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"product:price:amount\" content=\"" + price + "\">"
                + "<meta property=\"og:image\" content=\"" + serverUrl() + "/none.png\">"
                + "<meta property=\"product:retailer_item_id\" content=\"" + sku + "\"></head></html>").getBytes(StandardCharsets.UTF_8));
        // The result is the server URL plus the file name; for example, the name "tv.html" gives
        // serverUrl() + "/tv.html".
        return serverUrl() + "/" + name;
    }
}
