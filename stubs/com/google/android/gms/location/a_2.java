// Stand-in for Play services Location: short name of ActivityRecognition.
package com.google.android.gms.location;

public class a_2 extends ActivityRecognition {
    private a_2() {
    }
}
