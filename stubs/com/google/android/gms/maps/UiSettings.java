// Stand-in for Play services Maps' UiSettings: the switches do nothing.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
