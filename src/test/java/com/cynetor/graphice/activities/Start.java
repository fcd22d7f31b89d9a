/*
 * Opens a real picture given on the command line in FullScreen under Robolectric, prints the hex
 * codes of every palette it finds, and saves the drawn window as a PNG. It reuses Host to share
 * the picture and to wait for the first palette.
 */
package com.cynetor.graphice.activities;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cynetor.graphice.internals.Palette;
import com.cynetor.graphice.internals.Swatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, left out of the plain test run: shares the picture named by -Dpicture with FullScreen,
 * prints each palette's hex codes and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dpicture the property is null, and the File constructor throws a
        // NullPointerException.
        File picture = new File(System.getProperty("picture")).getAbsoluteFile();
        FullScreen activity = Host.share(Uri.fromFile(picture)).get();
        Host.drawUntilPalettes(activity, 1);

        // Prints one line per palette, such as "Palette 1: #f8f800 #0000f8".
        for (int i = 0; i < activity.picture.getPalettes().size(); i++) {
            StringBuilder codes = new StringBuilder("Palette " + (i + 1) + ":");
            for (Swatch swatch : activity.picture.getPalettes().get(i))
                codes.append(" ").append(ShareChooseSwatches.hex(swatch));
            System.out.println(codes);
        }
        // The path is relative to the working directory the run is started from.
        File screen = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(screen)) {
            // Host.draw renders the whole window into a bitmap, which is saved losslessly as a
            // PNG.
            Host.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen);
    }
}
