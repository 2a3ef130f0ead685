package com.gallalio.wheelview.b;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;

/**
 * Fills a rectangle the caller supplies with an item's bounds, so no Rect is allocated per call.
 */
public interface c_2 {

    /**
     * The item area.
     *
     * @param item The item to provide bounds for
     * @param bounds The rectangle to set instead of allocating a rectangle.
     */
    void a(WheelView.b_2 item, Rect bounds);

}
