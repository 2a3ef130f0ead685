// Stand-in for Firebase Dynamic Links: ShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    protected ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    /** getShortLink */
    public Uri a() {
        return shortLink;
    }

    /** getPreviewLink */
    public Uri b() {
        return previewLink;
    }
}
