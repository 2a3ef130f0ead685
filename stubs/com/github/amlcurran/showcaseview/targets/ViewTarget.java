// Stand-in for ShowcaseView's ViewTarget: the view (by id, in an activity) a showcase points at.
package com.github.amlcurran.showcaseview.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget {

    private final int viewId;
    private final Activity activity;

    public ViewTarget(int viewId, Activity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    public View getView() {
        // Looked up on every call; the library finds the view once, in the constructor.
        return activity.findViewById(viewId);
    }
}
