// Stand-in for a Firebase service the app only initialises (com.google.firebase.f.a_2.a()).
package com.google.firebase.f;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    /** getInstance */
    public static a_2 a() {
        return INSTANCE;
    }
}
