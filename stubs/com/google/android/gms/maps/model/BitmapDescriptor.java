// Stand-in for Play services Maps' BitmapDescriptor: a marker image (nothing is drawn).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
