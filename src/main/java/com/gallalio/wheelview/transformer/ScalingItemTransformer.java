/*
 * Sizes each wheel item as a square centred on the item's circle, scaled down as the item's angle
 * from the selection grows, and writes the result into the caller's Rect.
 */
package com.gallalio.wheelview.transformer;

import android.graphics.Rect;

import com.gallalio.wheelview.Circle;
import com.gallalio.wheelview.WheelView;

public class ScalingItemTransformer implements WheelItemTransformer {

    @Override
    public void transform(WheelView.ItemState item, Rect bounds) {
        // the scale shrinks as the item's angle grows, and never exceeds 1.12
        float scale = Math.min(1.12f, 1.15f - Math.min(0.25f, Math.abs(item.getAngleFromSelection() * 0.014f)));

        Circle itemPosition = item.getBounds();
        // With getAngleFromSelection() at 0 the scale is 1.12; from about 17.9 in either direction it stays at
        // its floor of 0.90.
        float halfHeight = itemPosition.getRadius() * scale;
        float x = itemPosition.getCenterX();
        float y = itemPosition.getCenterY();

        // A square centred on (x, y), each side twice the scaled radius.
        bounds.set(Math.round(x - halfHeight), Math.round(y - halfHeight), Math.round(x + halfHeight), Math.round(y + halfHeight));
    }

}
