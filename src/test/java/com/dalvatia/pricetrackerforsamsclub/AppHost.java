package com.dalvatia.pricetrackerforsamsclub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric skips: it lists the manifest's providers but never
 * creates them, so Picasso and FirebaseApp would not start.
 */
final class AppHost {
    private static final String PACKAGE = "com.dalvatia.pricetrackerforsamsclub";

    static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, PACKAGE + ".com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
    }

    /** Runs the main looper, moving its clock, until done holds or about ten seconds pass. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return done.getAsBoolean();
    }
}
