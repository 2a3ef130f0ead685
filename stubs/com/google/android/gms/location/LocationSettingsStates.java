// Stand-in for Play services Location's LocationSettingsStates: the app only asks for it.
package com.google.android.gms.location;

public class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
