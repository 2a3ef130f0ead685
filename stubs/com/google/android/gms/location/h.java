// Stand-in for Play services Location: short name of LocationServices.
package com.google.android.gms.location;

public class h extends LocationServices {
    private h() {
    }
}
