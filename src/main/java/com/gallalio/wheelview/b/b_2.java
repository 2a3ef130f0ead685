package com.gallalio.wheelview.b;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;
import com.gallalio.wheelview.a_2;

public class b_2 implements c_2 {

    @Override
    public void a(WheelView.b_2 item, Rect bounds) {
        // the scale shrinks as the item's angle grows, and never exceeds 1.12
        float scale = Math.min(1.12f, 1.15f - Math.min(0.25f, Math.abs(item.a() * 0.014f)));

        a_2 itemPosition = item.b();
        // With item.a() at 0 the scale is 1.12; from about 17.9 in either direction it stays at
        // its floor of 0.90.
        float halfHeight = itemPosition.c() * scale;
        float x = itemPosition.a();
        float y = itemPosition.b();

        // A square centred on (x, y), each side twice the scaled c().
        bounds.set(Math.round(x - halfHeight), Math.round(y - halfHeight), Math.round(x + halfHeight), Math.round(y + halfHeight));
    }

}
