/*
 * Checks that the swatch chooser starts nothing and shows a toast when the share button is pressed
 * with no swatch ticked.
 */
package com.cynetor.graphice.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.cynetor.graphice.R;
import com.cynetor.graphice.internals.Palette;
import com.cynetor.graphice.internals.Swatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareChooseSwatchesTest {

    @Test
    public void nothingTickedSendsNothing() {
        Palette palette = new Palette();
        // A single red swatch, enough for the list to have one unticked row.
        palette.add(new Swatch(Color.RED, Color.WHITE, Color.WHITE, new float[]{0, 1, 0.5f}));
        ArrayList<Palette> palettes = new ArrayList<>();
        palettes.add(palette);
        // The extras use the same names that ShareChooseSwatches reads in onCreate.
        Intent intent = new Intent().putExtra("picture_uri", Uri.parse("file:///picture.png"))
                .putParcelableArrayListExtra("palettes", palettes);
        ShareChooseSwatches activity = Robolectric.buildActivity(ShareChooseSwatches.class, intent).setup().get();

        activity.findViewById(R.id.share).performClick();

        // No activity may be started, and the toast must carry the no-swatch message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_swatch_chosen), ShadowToast.getTextOfLatestToast());
    }
}
