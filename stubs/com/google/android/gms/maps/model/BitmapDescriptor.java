// Stand-in for Play services Maps' BitmapDescriptor: remembers what the marker image was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    /** The default marker's hue, or NaN. */
    final float hue;
    /** The bitmap, or null. */
    final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }
}
