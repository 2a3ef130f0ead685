package com.gallalio.wheelview;

import android.graphics.Rect;

import com.gallalio.wheelview.b.b_2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScalingTransformerTest {

    private static Rect boundsAt(float angleFromSelection) {
        Rect bounds = new Rect();
        new b_2().a(new WheelView.b_2(angleFromSelection, new a_2(100f, 100f, 10f)), bounds);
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
