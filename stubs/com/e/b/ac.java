// Stand-in for Picasso's Target under its short name (com.e.b.ac).
package com.e.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ac {
    /** onBitmapLoaded */
    void a(Bitmap bitmap, t.d from);

    /** onBitmapFailed */
    void a(Drawable errorDrawable);

    /** onPrepareLoad */
    void b(Drawable placeHolderDrawable);
}
