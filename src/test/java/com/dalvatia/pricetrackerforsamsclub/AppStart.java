/*
 * Walks through the app's screens from splash onward without user input, taking whichever activity
 * each screen starts next, until a screen starts none. Each screen is drawn into a bitmap and
 * written as a PNG named after its class.
 */
package com.dalvatia.pricetrackerforsamsclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric from its launcher activity, as a phone would, and
 * follows the screens it opens, printing each one's name and saving its picture under
 * target/screens/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without these providers Picasso and Firebase are not ready, and screens that use them
        // fail when created.
        AppHost.startProviders();
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(splash.class).setup().get();
        while (activity != null) {
            String name = activity.getClass().getSimpleName();
            View screen = activity.getWindow().getDecorView();
            // NATIVE graphics mode is what makes draw produce real pixels for the full window.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // A class shown twice overwrites its earlier picture.
            File png = new File(screens, name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + name + " -> " + png);

            // One second of looper time lets delayed starts fire before the next started activity
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The started intent is handed to the new activity so it sees the same extras. The
            // loop ends when the last screen starts nothing.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
