// Stand-in for Play services Maps' UiSettings: the switches do nothing.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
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
