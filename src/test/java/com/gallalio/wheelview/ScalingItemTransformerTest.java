/*
 * Checks the square bounds for a radius-10 circle at (100, 100). Angle 0 gives scale 1.12 (89 to
 * 111), -10 gives 1.01 (90 to 110), and both 30 and -90 hit the 0.90 floor (91 to 109).
 */
package com.gallalio.wheelview;

import android.graphics.Rect;

import com.gallalio.wheelview.transformer.ScalingItemTransformer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScalingItemTransformerTest {

    private static Rect boundsAt(float angleFromSelection) {
        Rect bounds = new Rect();
        new ScalingItemTransformer().transform(new WheelView.ItemState(angleFromSelection, new Circle(100f, 100f, 10f)), bounds);
        return bounds;
    }

    @Test
    public void selectedItemIsLargestAndItemsShrinkWithTheirAngleToAFloor() {
        assertEquals(new Rect(89, 89, 111, 111), boundsAt(0f));
        assertEquals(new Rect(90, 90, 110, 110), boundsAt(-10f));
        assertEquals(new Rect(91, 91, 109, 109), boundsAt(30f));
        assertEquals(boundsAt(30f), boundsAt(-90f));
    }
}
