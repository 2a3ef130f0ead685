// Stand-in for Play services Maps: short name of MapStyleOptions.
package com.google.android.gms.maps.model;

public class c_2 extends MapStyleOptions {
    c_2(int resourceId) {
        super(resourceId);
    }
}
