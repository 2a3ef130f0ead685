// Stand-in for Play services Maps: short name of Marker.
package com.google.android.gms.maps.model;

import java.util.List;

public class d extends Marker {
    public d(MarkerOptions options, List<? extends Marker> markers) {
        super(options, markers);
    }
}
