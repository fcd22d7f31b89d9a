package com.cynetor.graphice.activities;

import android.graphics.Rect;

public interface RegionSelectionListener {

    /**
     * @param region the dragged rectangle, in the picture's own pixels
     */
    void onRegionSelected(Rect region);
}
