/*
 * Robolectric tests that drive FullScreen with native graphics, so bitmaps are really drawn and
 * decoded. Each test writes a real two-colour picture to a temporary folder, opens it through Host
 * or an intent extra, then draws and idles the main looper until the wanted number of palettes
 * exists. ready and withRegionPalette build the usual starting states, while click, dragOnBlue and
 * tap simulate input. The tests cover palette order and size, tabs and pager, the colour dialog,
 * the clipboard, region selection, the share flow, state restored from a Parcel, window insets and
 * billing.
 */
package com.cynetor.graphice.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.cynetor.graphice.R;
import com.cynetor.graphice.application.App;
import com.cynetor.graphice.internals.Palette;
import com.cynetor.graphice.internals.Swatch;
import com.cynetor.graphice.models.PictureExtra;
import com.cynetor.graphice.views.PictureView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenTest {

    /**
     * Opaque ARGB colours; the hex assertions below, "#f8f800" and "#0000f8", are these values
     * without their alpha.
     */
    static final int YELLOW = 0xFFF8F800, BLUE = 0xFF0000F8;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 200 x 200 picture, yellow on the left, blue on the right: colours the Palette keeps as they are. */
    Uri picture(Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled blue first; then x from 0 to 100 over the full height is
        // painted yellow, leaving exactly the left half yellow.
        bitmap.eraseColor(BLUE);
        Paint yellow = new Paint();
        yellow.setColor(YELLOW);
        new Canvas(bitmap).drawRect(0, 0, 100, 200, yellow);
        File file = folder.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG keeps the colours exactly. The JPEG variant is only used where the Exif
            // orientation is checked.
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    FullScreen ready() throws Exception {
        FullScreen activity = Host.share(picture(Bitmap.CompressFormat.PNG)).get();
        // Palettes are worked out in the background, so the test waits until the first one exists.
        Host.drawUntilPalettes(activity, 1);
        return activity;
    }

    /** The first palette, then the palette of a rectangle dragged on the blue half. */
    FullScreen withRegionPalette() throws Exception {
        FullScreen activity = ready();
        // The first click turns selection mode on; the drag then yields the second palette.
        click(activity.selectionTool);
        dragOnBlue(activity.picture);
        Host.drawUntilPalettes(activity, 2);
        return activity;
    }

    static TextView firstSwatch(FullScreen activity) {
        // Page 0 of the pager holds a grid of swatches, and its first cell's title is the first
        // swatch.
        RecyclerView colors = ((FullScreen.PagerRecyclerView.ViewHolder)
                activity.recyclerView.findViewHolderForAdapterPosition(0)).colors;
        return ((FullScreen.PaletteAdapter.ViewHolder) colors.findViewHolderForAdapterPosition(0)).title;
    }

    static void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Drags a rectangle on the right, blue half of the shown picture, just right of its middle. */
    static void dragOnBlue(PictureView picture) {
        // x is 40 px right of the view's middle, so the drag from (x-20, y-20) to (x+20, y+20) is
        // a 40 px square spanning 20 to 60 px right of the middle, on the blue half.
        int x = picture.getWidth() / 2 + 40, y = picture.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp; only the down, move and up sequence matters.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 20, y - 20, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
    }

    static void tap(PictureView picture) {
        // Down and up at the same point with no move, so the gesture covers no area.
        int x = picture.getWidth() / 2, y = picture.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @After
    public void idle() {
        // A ButterKnife click waits for the looper before it takes the next one.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensSharedPictureWithFirstPaletteBrightestFirst() throws Exception {
        FullScreen activity = ready();

        // The source picture is 200 px wide.
        assertEquals(200, activity.picture.getSWidth());
        assertEquals(8f, activity.picture.getMaxScale(), 0f);
        Palette palette = activity.picture.getPalettes().get(0);
        // The yellow half comes first and the blue half last. The loop below checks that luminance
        // never rises from one swatch to the next, which means brightest first.
        assertEquals(YELLOW, palette.get(0).getRgb());
        assertEquals(BLUE, palette.get(palette.size() - 1).getRgb());
        for (int i = 1; i < palette.size(); i++)
            assertTrue(ColorUtils.calculateLuminance(palette.get(i - 1).getRgb())
                    >= ColorUtils.calculateLuminance(palette.get(i).getRgb()));
        // Tabs are labelled from 1, not from 0.
        assertEquals("1", activity.tabLayout.getTabAt(0).getText());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
    }

    @Test
    public void opensPictureExtraTurnedByItsExif() throws Exception {
        // JPEG is used because the orientation tag is written into its Exif data.
        Uri uri = picture(Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The picture arrives as a PictureExtra under "picture_uri" rather than as a share intent.
        Intent intent = new Intent().putExtra("picture_uri", new PictureExtra(uri));
        FullScreen activity = Robolectric.buildActivity(FullScreen.class, intent).setup().get();
        Host.drawUntilPalettes(activity, 1);

        // The rotate-90 tag must show up as an applied turn of 90 degrees.
        assertEquals(90, activity.picture.getAppliedOrientation());
    }

    @Test
    public void paletteHoldsNoMoreColoursThanTheSetting() throws Exception {
        // apply updates the in-memory preferences at once, so a cap of 1 is in force before the
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putInt("palette_color_count", 1).apply();

        assertEquals(1, ready().picture.getPalettes().get(0).size());
    }

    @Test
    public void pageShowsSwatchesInAGrid() throws Exception {
        FullScreen activity = ready();

        // The first pager child is page 0's swatch grid; its span count must come from resources.
        RecyclerView colors = (RecyclerView) activity.recyclerView.getChildAt(0);
        assertEquals(App.context.getResources().getInteger(R.integer.span_count_swatches),
                ((GridLayoutManager) colors.getLayoutManager()).getSpanCount());
        TextView swatch = firstSwatch(activity);
        assertEquals("#f8f800", swatch.getText().toString());
        assertEquals(YELLOW, ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor());
    }

    @Test
    public void tapShowsColorDetailsAndLongPressCopiesHexCode() throws Exception {
        FullScreen activity = ready();
        // The title's parent is the clickable cell that takes taps and long presses.
        View container = (View) firstSwatch(activity).getParent();

        click(container);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Color details", dialog.getTitleView().getText().toString());
        // For 0xF8F800, red and green are equal and blue is zero, which is the hue of yellow, 60
        // degrees.
        assertTrue(dialog.getContentView().getText().toString().startsWith("Hue [0 .. 360]: 60.0"));

        // performLongClick returns true only when the long press was handled.
        assertTrue(container.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#f8f800", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionToolAddsRegionPaletteAsNextPage() throws Exception {
        FullScreen activity = ready();

        // A long press on the tool only shows a toast explaining the feature; it does not turn
        // selection on.
        assertTrue(activity.selectionTool.performLongClick());
        assertEquals(App.context.getString(R.string.multiple_region_scan), ShadowToast.getTextOfLatestToast());

        click(activity.selectionTool);
        assertTrue(activity.picture.isSelectionMode());
        // While selection mode is on, a warning banner is visible.
        assertEquals(View.VISIBLE, activity.selectionToolWarning.getVisibility());
        dragOnBlue(activity.picture);
        Host.drawUntilPalettes(activity, 2);

        Palette region = activity.picture.getPalettes().get(1);
        // The dragged square lies wholly on the blue half, so its palette holds just one swatch,
        // blue.
        assertEquals(1, region.size());
        assertEquals(BLUE, region.get(0).getRgb());
        assertEquals(2, activity.tabLayout.getTabCount());
        // The new region palette gets its own tab, and that tab is selected.
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());

        click(activity.selectionTool);
        assertFalse(activity.picture.isSelectionMode());
        assertEquals(View.GONE, activity.selectionToolWarning.getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void regionPaletteOfPictureNarrowerThanTheViewIsOfThatRegion() throws Exception {
        Palette region = withRegionPalette().picture.getPalettes().get(1);

        assertEquals(1, region.size());
        assertEquals(BLUE, region.get(0).getRgb());
    }

    @Test
    public void tapInSelectionModeSelectsNoRegionBeforeOrAfterThePictureShows() throws Exception {
        // Palettes are not awaited here, so the first tap lands before the picture is shown.
        FullScreen activity = Host.share(picture(Bitmap.CompressFormat.PNG)).get();
        ArrayList<Rect> regions = new ArrayList<>();
        // The listener collects every region reported; none may arrive.
        activity.picture.setSelectionMode(true, regions::add);
        tap(activity.picture);
        Host.drawUntilPalettes(activity, 1);
        tap(activity.picture);

        assertTrue(regions.isEmpty());
    }

    @Test
    public void tabsAndPagesFollowEachOther() throws Exception {
        FullScreen activity = withRegionPalette();
        LinearLayoutManager pages = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
        // The pager starts on page 1 so that selecting tab 0 has something to move.
        activity.recyclerView.scrollToPosition(1);
        shadowOf(getMainLooper()).idle();

        activity.tabLayout.getTabAt(0).select();
        // Advancing the looper clock by two seconds lets any animated scroll reach its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, pages.findFirstVisibleItemPosition());

        // The other direction: scrolling the pages must select the matching tab.
        activity.recyclerView.scrollToPosition(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void collapseAndBackHideOrShowThePager() throws Exception {
        FullScreen activity = ready();

        // Collapse hides both the pager and the tabs; a second click shows them again.
        click(activity.collapse);
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        click(activity.collapse);
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());

        // The first back press only hides the pager; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTickedSwatchesOfAllPalettesWithThePicture() throws Exception {
        FullScreen activity = withRegionPalette();

        // Share starts ShareChooseSwatches; its intent is taken from the shadow and used to build
        // that activity.
        click(activity.findViewById(R.id.share));
        ShareChooseSwatches share = Robolectric.buildActivity(ShareChooseSwatches.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = share.findViewById(R.id.swatches);
        int first = activity.picture.getPalettes().get(0).size();
        // All palettes are flattened into one list, so the region palette's single swatch follows
        // the first palette's swatches at position first.
        assertEquals(first + 1, list.getCount());
        assertEquals("#0000f8", ((TextView) list.getAdapter().getView(first, null, list)).getText().toString());
        // Ticks the first swatch of palette 0, which is yellow, and the region's blue swatch.
        list.setItemChecked(0, true);
        list.setItemChecked(first, true);
        click(share.findViewById(R.id.share));

        // The chooser intent wraps the actual send intent under EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The ticked codes arrive one per line, in list order.
        assertEquals("#f8f800\n#0000f8", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void palettesAndPictureSurviveRecreationThroughAParcel() throws Exception {
        ActivityController<FullScreen> controller = Host.share(picture(Bitmap.CompressFormat.PNG));
        FullScreen activity = controller.get();
        Host.drawUntilPalettes(activity, 1);
        Bundle saved = new Bundle();
        // The saved state is written to a Parcel and read back, so the palettes really go through
        // their Parcelable code.
        controller.saveInstanceState(saved);

        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the data just written.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the Bundle could not find Palette and Swatch when it
        // unparcels.
        restored.setClassLoader(Palette.class.getClassLoader());
        FullScreen recreated = Robolectric.buildActivity(FullScreen.class, activity.getIntent()).setup(restored).get();

        ArrayList<Palette> before = activity.picture.getPalettes(), after = recreated.picture.getPalettes();
        assertEquals(before.size(), after.size());
        // Each swatch of the first palette must keep its colour and its body text colour.
        for (int i = 0; i < before.get(0).size(); i++) {
            Swatch was = before.get(0).get(i), is = after.get(0).get(i);
            assertEquals(was.getRgb(), is.getRgb());
            assertEquals(was.getBodyTextColor(), is.getBodyTextColor());
        }
        assertEquals(1, recreated.tabLayout.getTabCount());
        // After recreation, share must still pass the originally shared picture URI as
        // "picture_uri".
        click(recreated.findViewById(R.id.share));
        assertEquals(activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM),
                shadowOf(recreated).getNextStartedActivity().getParcelableExtra("picture_uri"));
    }

    @Test
    public void toolbarMovesClearOfSystemBarsOnce() throws Exception {
        FullScreen activity = ready();
        FrameLayout.LayoutParams toolbar = (FrameLayout.LayoutParams) activity.toolbar.getLayoutParams();
        FrameLayout.LayoutParams warning = (FrameLayout.LayoutParams) activity.selectionToolWarning.getLayoutParams();
        // Margins before any insets, taken as the baseline.
        int bottom = toolbar.bottomMargin, top = warning.topMargin;

        // Insets of 1 left, 24 top, 3 right and 48 bottom.
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 24, 3, 48)).build();
        activity.toolbar.dispatchApplyWindowInsets(insets);
        // Dispatching the insets twice must not shift the views twice.
        activity.toolbar.dispatchApplyWindowInsets(insets);

        // Both margins grow by the bottom inset of 48 exactly once, not by 96.
        assertEquals(bottom + 48, toolbar.bottomMargin);
        assertEquals(top + 48, warning.topMargin);
    }

    @Test
    public void billingStaysUnpaidAndRefusesForgedPurchase() throws Exception {
        FullScreen activity = ready();
        // A purchase record built in the test, paired with the signature "forged".
        String forged = "{\"productId\":\"premium\",\"orderId\":\"1\",\"purchaseToken\":\"t\",\"purchaseTime\":0}";

        // The purchase callback is called directly, without any billing service.
        activity.onProductPurchased("premium", new TransactionDetails(new PurchaseInfo(forged, "forged")));

        // No paid setting may be stored, and the selection tool must still work as before.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(App.context).contains("save_palettes"));
        click(activity.selectionTool);
        assertTrue(activity.picture.isSelectionMode());
    }
}
