// Stand-in for GeoFire: stores locations under a realtime database reference as GeoFire does.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Writes {"g": geohash, "l": [latitude, longitude]} at the key's child of the reference. */
public class GeoFire {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int PRECISION = 10;

    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", geohash(location.latitude, location.longitude));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        reference.child(key).setValue(value);
    }

    /** Standard geohash: bits alternate longitude / latitude, five bits a character. */
    private static String geohash(double latitude, double longitude) {
        double[] latRange = {-90, 90};
        double[] lngRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < PRECISION) {
            double[] range = even ? lngRange : latRange;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
