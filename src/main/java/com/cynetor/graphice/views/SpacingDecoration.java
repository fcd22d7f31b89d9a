/*
 * Gives each RecyclerView item 8 dp of space on its left and right and none above or below.
 */
package com.cynetor.graphice.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mikepenz.materialize.util.UIUtils;
import com.cynetor.graphice.application.App;

/**
 * Sets the palette pages apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spacing = (int) UIUtils.convertDpToPixel(8, App.context);
        // Neighbouring items thus sit 16 dp apart, 8 dp from each side, while the first and last
        // items keep 8 dp to the edge.
        outRect.set(spacing, 0, spacing, 0);
    }
}
