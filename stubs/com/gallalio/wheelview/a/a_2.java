// Stand-in for the wheel library's WheelAdapter under its short name: a(int) is getDrawable, a() getCount.
package com.gallalio.wheelview.a;

import android.graphics.drawable.Drawable;

import com.gallalio.wheelview.adapter.WheelAdapter;

public interface a_2 extends WheelAdapter {

    Drawable a(int position);

    int a();

    @Override
    default Drawable getDrawable(int position) {
        return a(position);
    }

    @Override
    default int getCount() {
        return a();
    }
}
