// Stand-in for the Android support library's SwipeRefreshLayout: a FrameLayout that calls its refresh
// listener when pulled down while its content is scrolled to the top.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    /** How far, in pixels, a pull must travel to start a refresh. */
    private static final float PULL_DISTANCE = 120f;

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1f;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setColorSchemeColors(int... colors) {
        // The spinner is not drawn; its colours are not needed.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = canContentScrollUp() ? -1f : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The refresh fires mid-move once the pull passes the distance; the library waits
                // for the finger to lift, and also ignores touches while the view is disabled.
                if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && !refreshing) {
                    downY = -1f;
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    return true;
                }
                break;
            default:
                downY = -1f;
                break;
        }
        return false;
    }

    private boolean canContentScrollUp() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(-1);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
