// Stand-in for Play services Maps' LatLngBounds: the app only makes builders, so only they are here.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class Builder {
    }
}
