// Stand-in for the clans FloatingActionButton library's button: an ImageButton.
package com.github.clans.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorNormal(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
