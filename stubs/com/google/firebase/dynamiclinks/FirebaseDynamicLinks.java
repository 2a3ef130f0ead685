// Stand-in for Firebase Dynamic Links: FirebaseDynamicLinks (links are built locally).
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final b_2 INSTANCE = new b_2();

    protected FirebaseDynamicLinks() {
    }

    /** getInstance */
    public static b_2 a() {
        return INSTANCE;
    }

    /** createDynamicLink */
    public DynamicLink.Builder b() {
        return new DynamicLink.Builder();
    }
}
