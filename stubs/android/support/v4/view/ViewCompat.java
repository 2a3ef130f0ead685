// Stand-in for the Android support library's ViewCompat: animate() over the framework animator.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
