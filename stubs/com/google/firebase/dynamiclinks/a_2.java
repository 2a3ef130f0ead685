// Stand-in for Firebase Dynamic Links: short names of DynamicLink and its parameter builders.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class a_2 extends DynamicLink {
    /** AndroidParameters */
    public static class a_3 extends DynamicLink.AndroidParameters {
        a_3(String packageName, Uri fallbackUrl) {
            super(packageName, fallbackUrl);
        }

        /** AndroidParameters.Builder */
        public static class a_4 extends DynamicLink.AndroidParameters.Builder {
            public a_4(String packageName) {
                super(packageName);
            }
        }
    }

    /** IosParameters */
    public static class c_2 extends DynamicLink.IosParameters {
        c_2(String bundleId, Uri fallbackUrl) {
            super(bundleId, fallbackUrl);
        }

        /** IosParameters.Builder */
        public static class a_3 extends DynamicLink.IosParameters.Builder {
            public a_3(String bundleId) {
                super(bundleId);
            }
        }
    }

    /** SocialMetaTagParameters */
    public static class d extends DynamicLink.SocialMetaTagParameters {
        d(String title, String description, Uri imageUrl) {
            super(title, description, imageUrl);
        }

        /** SocialMetaTagParameters.Builder */
        public static class a_3 extends DynamicLink.SocialMetaTagParameters.Builder {
        }
    }
}
