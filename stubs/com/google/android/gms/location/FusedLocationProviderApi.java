// Stand-in for Play services Location's FusedLocationProviderApi: hands on to the framework
// LocationManager's GPS provider (which Robolectric's ShadowLocationManager can feed).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new IdentityHashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The framework's last known GPS location, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        // The client need not be connected; the library throws when it is not.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** Registers the listener for GPS updates at the request's interval, on the main looper. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        registered.put(listener, forward);
        // Only the GPS provider is used, and only the request's interval is read. The library
        // fuses several sources and honours the request's priority and fastest interval.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0F,
                forward, Looper.getMainLooper());
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
        return new PendingResult<>(new Status(0));
    }
}
