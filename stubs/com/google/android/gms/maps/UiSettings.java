// Stand-in for Play services Maps' UiSettings: keeps the switches as state.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    /** setMyLocationButtonEnabled */
    public void a(boolean enabled) {
        setMyLocationButtonEnabled(enabled);
    }

    /** setMapToolbarEnabled */
    public void b(boolean enabled) {
        setMapToolbarEnabled(enabled);
    }
}
