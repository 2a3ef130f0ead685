// Stand-in for Play services Location: short name of LocationListener.
package com.google.android.gms.location;

import android.location.Location;

public interface g extends LocationListener {
    void a(Location location);

    @Override
    default void onLocationChanged(Location location) {
        a(location);
    }
}
