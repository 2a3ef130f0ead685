// Stand-in for the Facebook Audience Network's AdView: an empty view; never loaded; the listener
// is never called.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing. */
    public void loadAd() {
    }

    public void destroy() {
    }
}
