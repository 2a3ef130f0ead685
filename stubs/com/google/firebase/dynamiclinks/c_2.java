// Stand-in for Firebase Dynamic Links: short name of ShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class c_2 extends ShortDynamicLink {
    c_2(Uri shortLink, Uri previewLink) {
        super(shortLink, previewLink);
    }
}
