// Stand-in for GeoFire: GeoLocation (a latitude and longitude).
package com.firebase.geofire;

public class GeoLocation {
    final double latitude;
    final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
