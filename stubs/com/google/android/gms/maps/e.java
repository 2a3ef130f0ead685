// Stand-in for Play services Maps: short name of OnMapReadyCallback.
package com.google.android.gms.maps;

public interface e extends OnMapReadyCallback {
    void a(c_2 googleMap);

    @Override
    default void onMapReady(GoogleMap googleMap) {
        a((c_2) googleMap);
    }
}
