// Stand-in for Play services Maps: short name of BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public class b_2 extends BitmapDescriptorFactory {
}
