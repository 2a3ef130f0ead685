// Stand-in for the wheel library's WheelView: draws its adapter's drawables round a circle, each sized
// by the item transformer (the scaling one of com.gallalio.wheelview.b by default). The item nearest
// the top is the selected one; dragging turns the wheel, and a tap selects the top item.
package com.gallalio.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallalio.wheelview.adapter.WheelAdapter;

public class WheelView extends View {

    /** A touch that travels less than this many degrees round the wheel counts as a tap. */
    private static final float TAP_SLOP_DEGREES = 3f;

    private WheelAdapter adapter;
    private final com.gallalio.wheelview.transformer.WheelItemTransformer itemTransformer = new com.gallalio.wheelview.transformer.ScalingItemTransformer();
    private OnWheelAngleChangeListener angleChangeListener;
    private OnWheelItemSelectListener itemSelectListener;
    private float angle;
    private int selectedPosition = -1;
    private final Rect itemBounds = new Rect();

    private float lastTouchAngle;
    private float touchTravel;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        selectedPosition = findSelectedPosition();
        invalidate();
    }

    public void setOnWheelAngleChangeListener(OnWheelAngleChangeListener listener) {
        angleChangeListener = listener;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        if (angleChangeListener != null) {
            angleChangeListener.onWheelAngleChange(angle);
        }
        int position = findSelectedPosition();
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyItemSelected();
        }
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Degrees from the selection spot (the top) to the item, in [-180, 180). */
    private float angleFromSelection(int position) {
        float itemAngle = angle + position * 360f / itemCount();
        return (((itemAngle + 180f) % 360f) + 360f) % 360f - 180f;
    }

    private int findSelectedPosition() {
        int best = -1;
        for (int i = 0; i < itemCount(); i++) {
            if (best < 0 || Math.abs(angleFromSelection(i)) < Math.abs(angleFromSelection(best))) {
                best = i;
            }
        }
        return best;
    }

    private void notifyItemSelected() {
        if (itemSelectListener != null && selectedPosition >= 0) {
            itemSelectListener.onWheelItemSelected(this, adapter.getDrawable(selectedPosition), selectedPosition);
        }
    }

    private WheelView.ItemState itemState(int position) {
        int count = itemCount();
        float wheelRadius = Math.min(getWidth(), getHeight()) / 2f;
        // Each item gets a circle that fits between its neighbours, with room left for the
        // transformer to enlarge it.
        float itemRadius = (float) (wheelRadius * Math.sin(Math.PI / Math.max(count, 2)) / 1.5);
        float orbit = wheelRadius - itemRadius * 1.2f;
        float itemAngle = angleFromSelection(position);
        double theta = Math.toRadians(itemAngle - 90f);
        float x = getWidth() / 2f + (float) (orbit * Math.cos(theta));
        float y = getHeight() / 2f + (float) (orbit * Math.sin(theta));
        return new WheelView.ItemState(itemAngle, new Circle(x, y, itemRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < itemCount(); i++) {
            Drawable drawable = adapter.getDrawable(i);
            if (drawable == null) {
                continue;
            }
            itemTransformer.transform(itemState(i), itemBounds);
            drawable.setBounds(itemBounds);
            drawable.draw(canvas);
        }
    }

    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                touchTravel = 0f;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float current = touchAngle(event);
                float delta = (((current - lastTouchAngle + 180f) % 360f) + 360f) % 360f - 180f;
                lastTouchAngle = current;
                touchTravel += Math.abs(delta);
                setAngle(angle + delta);
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (touchTravel < TAP_SLOP_DEGREES) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A tap selects the item at the top. */
    @Override
    public boolean performClick() {
        super.performClick();
        notifyItemSelected();
        return true;
    }

    /** Where an item is drawn: its angle from the selection spot, and its circle. */
    public static class ItemState {

        private final float angleFromSelection;
        private final Circle bounds;

        protected ItemState(float angleFromSelection, Circle bounds) {
            this.angleFromSelection = angleFromSelection;
            this.bounds = bounds;
        }

        public float getAngleFromSelection() {
            return angleFromSelection;
        }

        public Circle getBounds() {
            return bounds;
        }
    }

    public interface OnWheelAngleChangeListener {
        void onWheelAngleChange(float angle);
    }

    public interface OnWheelItemSelectListener {
        void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position);
    }
}
