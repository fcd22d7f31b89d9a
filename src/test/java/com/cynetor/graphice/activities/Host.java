package com.cynetor.graphice.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start: shares a picture with FullScreen as another
 * app would, and draws the window as a screen would.
 */
class Host {

    static ActivityController<FullScreen> share(Uri picture) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, picture);
        return Robolectric.buildActivity(FullScreen.class, intent).setup();
    }

    /**
     * Draws the window and runs the main looper until the activity holds that many palettes.
     */
    static void drawUntilPalettes(FullScreen activity, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (activity.picture.getPalettes().size() < count) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no palette " + count + " in 20 s");
            draw(activity);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    static Bitmap draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        return screen;
    }
}
