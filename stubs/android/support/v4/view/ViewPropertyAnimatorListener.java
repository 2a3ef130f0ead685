// Stand-in for the Android support library's ViewPropertyAnimatorListener. The code overrides the short
// a/b/c (start/end/cancel); the full names forward to them.
package android.support.v4.view;

import android.view.View;

public interface ViewPropertyAnimatorListener {

    void a(View view);

    void b(View view);

    void c(View view);

    default void onAnimationStart(View view) {
        a(view);
    }

    default void onAnimationEnd(View view) {
        b(view);
    }

    default void onAnimationCancel(View view) {
        c(view);
    }
}
