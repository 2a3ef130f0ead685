// Stand-in for fafaldo's FABToolbarLayout: a FrameLayout whose direct child with id fabtoolbar_fab is
// the button; every other direct child is the toolbar, shown in the button's place by show().
package com.github.fafaldo.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FABToolbarLayout extends FrameLayout {

    private boolean toolbarShown;

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showToolbar(false);
    }

    private void showToolbar(boolean shown) {
        toolbarShown = shown;
        int fabId = getResources().getIdentifier("fabtoolbar_fab", "id", getContext().getPackageName());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isFab = fabId != 0 && child.getId() == fabId;
            // The views swap at once, with no animation; the library morphs the button into the
            // toolbar.
            child.setVisibility(isFab != shown ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        showToolbar(true);
    }

    public void hide() {
        showToolbar(false);
    }

    public boolean isToolbar() {
        return toolbarShown;
    }
}
