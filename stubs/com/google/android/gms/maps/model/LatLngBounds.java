// Stand-in for Play services Maps' LatLngBounds: the app only makes builders, so only they are here.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    /** LatLngBounds.Builder */
    public static class Builder {
    }

    /** Short name of Builder. */
    public static class a_2 extends Builder {
    }
}
