// Stand-in for Play services Maps: short name of CameraUpdateFactory.
package com.google.android.gms.maps;

public class b_2 extends CameraUpdateFactory {
}
