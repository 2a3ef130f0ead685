// Stand-in for Play services Location's LocationServices: the API token, the fused location API
// (framework LocationManager) and the settings API (always SUCCESS).
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class LocationServices {
    public static final a_2 API = new a_2("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    /** API */
    public static final a_2 a = API;
    /** FusedLocationApi */
    public static final FusedLocationProviderApi b = FusedLocationApi;
    /** SettingsApi */
    public static final SettingsApi d = SettingsApi;

    LocationServices() {
    }
}
