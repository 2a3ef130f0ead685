/*
 * Shows a view with one of two animations: a fade from transparent to opaque, or a circular reveal
 * that grows from near the right edge. Each method makes the view VISIBLE before it animates, and
 * both report progress to an AnimationListener. In the fade, the listener's boolean answers decide
 * whether the view's drawing cache is switched on at start and off at end. The reveal ignores
 * those answers.
 */
package com.miguelcatalan.materialsearchview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

public class AnimationUtil {
    public static int ANIMATION_DURATION_SHORT = 150;
    public static int ANIMATION_DURATION_MEDIUM = 400;
    public static int ANIMATION_DURATION_LONG = 800;

    /**
     * Makes v visible at alpha 0, then animates it to fully opaque over duration.
     */
    public static void fadeInView(final View v, int duration, final AnimationListener callback) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);

        ViewPropertyAnimatorListener listener = null;
        // A null callback leaves the listener null, so the drawing cache is never toggled.
        if( callback != null) {
            // Start and end work as a pair: when both callbacks return false, the cache turned on
            // at start is turned off again at end.
            listener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    // The drawing cache is turned on only when callback.a returns false; b turns
                    // it off the same way.
                    if (!callback.onAnimationStart(view))
                        view.setDrawingCacheEnabled(true);
                }

                @Override
                public void onAnimationEnd(View view) {
                    // Returning true from the callback's onAnimationEnd leaves the drawing cache
                    // as it is, and false turns it off.
                    if (!callback.onAnimationEnd(view))
                        view.setDrawingCacheEnabled(false);
                }

                // The fade does not forward cancel to the callback, unlike the reveal.
                @Override
                public void onAnimationCancel(View view) {
                }

            };
        }

        ViewCompat.animate(v).alpha(1f).setDuration(duration).setListener(listener);
    }

    /**
     * Needs API 21, since createCircularReveal does not exist on earlier versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void reveal(final View v, final AnimationListener callback) {
        // The reveal starts 24dp in from the right edge; at density 3 on a 1080px-wide view that
        // is x = 1080 - 72 = 1008.
        int xPosition = v.getWidth() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, v.getResources().getDisplayMetrics());

        // The circle is centred at xPosition and half the height, and its radius grows from 0 to
        // the longer side. For example, a 1080x1920 view grows to radius 1920 around (1008, 960).
        Animator anim = ViewAnimationUtils.createCircularReveal(v, xPosition, v.getHeight() / 2, 0, Math.max(v.getWidth(), v.getHeight()));

        // Set visible before the animator starts, otherwise the reveal would not be drawn.
        v.setVisibility(View.VISIBLE);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // callback is used here without a null check, unlike in the fade method, so it
                // must be non-null. Its return values are ignored.
                callback.onAnimationStart(v);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd(v);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onAnimationCancel(v);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The Animator from createCircularReveal runs only once start is called, and the listener
        // is attached first so that onAnimationStart is received.
        anim.start();
    }

    /**
     * Callbacks for both animations. Their boolean results matter only in fadeInView, where true
     * skips the drawing-cache toggle.
     */
    public interface AnimationListener {
        boolean onAnimationStart(View v);

        boolean onAnimationEnd(View v);

        boolean onAnimationCancel(View v);
    }

}
