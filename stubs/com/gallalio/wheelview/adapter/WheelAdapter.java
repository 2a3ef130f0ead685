// Stand-in for the wheel library's WheelAdapter: the drawables shown round the wheel.
package com.gallalio.wheelview.adapter;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {

    Drawable getDrawable(int position);

    int getCount();
}
