package com.gallalio.wheelview.transformer;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;

/**
 * Fills a rectangle the caller supplies with an item's bounds, so no Rect is allocated per call.
 */
public interface WheelItemTransformer {

    /**
     * The item area.
     *
     * @param item The item to provide bounds for
     * @param bounds The rectangle to set instead of allocating a rectangle.
     */
    void transform(WheelView.ItemState item, Rect bounds);

}
