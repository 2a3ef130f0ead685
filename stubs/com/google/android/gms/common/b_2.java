// Stand-in for Play services: short name of ConnectionResult.
package com.google.android.gms.common;

public class b_2 extends ConnectionResult {
    public b_2(int errorCode) {
        super(errorCode);
    }
}
