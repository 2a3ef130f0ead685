// Stand-in for the clans FloatingActionButton library's menu: a vertical LinearLayout with a menu
// button first; the buttons declared inside it show only while the menu is open.
package com.github.clans.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    private final ImageButton menuButton;
    private View.OnClickListener menuButtonClickListener;
    private boolean opened;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menuButton = new ImageButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuButtonClickListener != null) {
                    menuButtonClickListener.onClick(v);
                } else {
                    toggle(true);
                }
            }
        });
        addView(menuButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showButtons(opened);
    }

    private void showButtons(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        opened = true;
        showButtons(true);
    }

    public void close(boolean animate) {
        opened = false;
        showButtons(false);
    }

    public void toggle(boolean animate) {
        if (opened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    /** Shows the menu (its button); the menu stays closed. */
    public void showMenu(boolean animate) {
        setVisibility(View.VISIBLE);
    }

    public void setClosedOnTouchOutside(boolean close) {
        // Touches outside the menu are not tracked here.
    }

    public void setIconAnimated(boolean animated) {
        // The icon is not animated here.
    }

    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuButtonClickListener = listener;
    }

    public void setMenuButtonColorNormal(int color) {
        menuButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public ImageView getMenuIconView() {
        return menuButton;
    }
}
