// Stand-in for ShowcaseView under its short name; l.a_2 is its Builder.
package com.github.a.a;

import android.app.Activity;

import com.github.amlcurran.showcaseview.ShowcaseView;

public class l extends ShowcaseView {

    public l(Activity activity) {
        super(activity);
    }

    public static class a_2 extends ShowcaseView.Builder {

        public a_2(Activity activity, boolean useNewStyle) {
            super(activity, useNewStyle);
        }
    }
}
