/*
 * Shows a zoomable image and, in selection mode, takes over touch input to let the user drag a
 * rectangle in view pixels. On release, that rectangle is converted to image source coordinates
 * and passed to the listener. decodeSelection separately decodes the currently visible part of the
 * image from a Uri. A lazily created palette list is guarded by one static lock shared by every
 * instance.
 */
package com.cynetor.graphice.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.mikepenz.materialize.util.UIUtils;
import com.cynetor.graphice.activities.RegionSelectionListener;
import com.cynetor.graphice.application.App;
import com.cynetor.graphice.internals.Palette;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PictureView extends SubsamplingScaleImageView {

  /**
   * Static, so all PictureView instances wait on the same monitor; the nested synchronized in
   * addPalettes and addPalette works because Java monitors are reentrant.
   */
  private static final Object lock = new Object();

  private Paint paint;
  private boolean moved = false;
  private boolean selectionMode = false;
  private RegionSelectionListener listener = null;
  /**
   * Corners of the dragged rectangle in view pixels; -1 marks a corner that is not set.
   */
  private int startX, startY, endX, endY;
  private ArrayList<Palette> palettes;

  public PictureView(Context context) {
    super(context);
  }

  public PictureView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public boolean isSelectionMode() {
    return selectionMode;
  }

  /**
   * Enabling builds the paint that ACTION_MOVE reads, so it must run before any drag. Disabling
   * clears the corners and redraws so the rectangle disappears.
   */
  public void setSelectionMode(boolean mode, RegionSelectionListener listener) {
    if (mode) {
      initPaint();
    } else {
      paint = null;
      startX = startY = endX = endY = -1;
      moved = false;
      invalidate();
    }

    this.selectionMode = mode;
    this.listener = listener;

  }

  /**
   * Returns the live list itself, so callers that change it outside the lock are not guarded.
   */
  public ArrayList<Palette> getPalettes() {
    synchronized (lock) {
      if (palettes == null) {
        palettes = new ArrayList<>();
      }
      return palettes;
    }
  }

  public void addPalettes(ArrayList<Palette> list) {
    synchronized (lock) {
      getPalettes().addAll(list);
    }
  }

  public void addPalette(Palette palette) {
    synchronized (lock) {
      getPalettes().add(palette);
    }
  }

  private void initPaint() {
    this.paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    // The 2dp stroke width is also the distance a finger must move before ACTION_MOVE redraws.
    paint.setStrokeWidth(UIUtils.convertDpToPixel(2.0F, App.context));

    resetScaleAndCenter();
  }

  public Bitmap decodeSelection(Uri imageUri) {
    PointF topLeft = viewToSourceCoord(new PointF(0, 0));
    PointF bottomRight = viewToSourceCoord(new PointF(getWidth(), getHeight()));

    // Visible area in source coordinates; if it starts above the image, shift it down to start at 0
    // (and likewise right if it starts left of the image)
    RectF rf = new RectF(
      topLeft.x < 0
        ? 0
        : topLeft.x,
      topLeft.y < 0
        ? 0
        : topLeft.y,
      topLeft.x < 0
        ? bottomRight.x - topLeft.x
        : bottomRight.x,
      topLeft.y < 0
        ? bottomRight.y - topLeft.y
        : bottomRight.y
    );

    // For example, topLeft.x = -50 and bottomRight.x = 950 give a span of 0 to 1000, keeping the
    // visible width of 1000; the far edge is not limited to the image size.
    Rect rect = new Rect();
    rf.round(rect);

    BitmapRegionDecoder decoder;
    // The stream is closed once the decoder exists. An IOException makes the method return null.
    try (InputStream stream = App.context.getContentResolver().openInputStream(imageUri)) {
      decoder = BitmapRegionDecoder.newInstance(stream, false);
    } catch (IOException io) {
      io.printStackTrace();
      return null;
    }

    Bitmap selection = decoder.decodeRegion(rect, null);
    // Frees the decoder's native memory, since only this one region is decoded.
    decoder.recycle();
    return selection;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if (selectionMode) {

      // Until the picture is shown there are no source coordinates to select.
      if (!isReady())
        return true;

      // Each axis of the start point is kept only if the touch lies inside the image on that axis;
      // otherwise it stays -1 and no selection can be reported.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        startX = startY = endX = endY = -1;
        moved = false;

        PointF pf = viewToSourceCoord(event.getX(), event.getY());

        if (pf.x >= 0 && pf.x <= getSWidth())
          startX = (int) event.getX();

        if (pf.y >= 0 && pf.y <= getSHeight())
          startY = (int) event.getY();

        invalidate();

      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Redraws on the first move, then only after a shift larger than the stroke width. With a
        // 4px stroke and endX at 100, moving to 103 is skipped but 105 redraws.
        if (!moved || (Math.abs(x - endX) > paint.getStrokeWidth() || Math.abs(y - endY) > paint.getStrokeWidth())) {
          if (startX >= 0 && startY >= 0) {
            PointF pf = viewToSourceCoord(x, y);

            if (pf.x >= 0 && pf.x <= getSWidth())
              endX = x;

            if (pf.y >= 0 && pf.y <= getSHeight())
              endY = y;

            invalidate();
          }
        }

        moved = true;

      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        if (listener != null) {
          // min and max let the drag go in any direction. A start at (300,200) and an end at
          // (100,50) give the corners (100,50) and (300,200) before conversion.
          float newStartX = viewToSourceCoord(Math.min(startX, endX), Math.min(startY, endY)).x;
          float newStartY = viewToSourceCoord(Math.min(startX, endX), Math.min(startY, endY)).y;

          float newEndX = viewToSourceCoord(Math.max(endX, startX), Math.max(endY, startY)).x;
          float newEndY = viewToSourceCoord(Math.max(endX, startX), Math.max(endY, startY)).y;

          // Reports only when all four corners are set and the drag covers more than one point.
          if (startX >= 0 && startY >= 0 && endX >= 0 && endY >= 0 && (startX != endX || startY != endY))
            listener.onRegionSelected(new Rect((int) newStartX, (int) newStartY, (int) newEndX, (int) newEndY));
        }

        invalidate();
      }
    } else {

      return super.onTouchEvent(event);
    }

    // Every selection-mode event is consumed, so the base view never pans or zooms meanwhile.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (!isReady())
      return;

    // The rectangle is drawn only after a move, in view pixels, over the rendered image.
    if (selectionMode && moved) {
      int left = Math.min(startX, endX);
      int top = Math.min(startY, endY);
      int right = Math.max(endX, startX);
      int bottom = Math.max(endY, startY);

      canvas.drawRect(left, top, right, bottom, paint);
    }
  }

}
