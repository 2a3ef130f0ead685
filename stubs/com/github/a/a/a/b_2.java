// Stand-in for ShowcaseView's ViewTarget under its short name.
package com.github.a.a.a;

import android.app.Activity;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class b_2 extends ViewTarget {

    public b_2(int viewId, Activity activity) {
        super(viewId, activity);
    }
}
