// Stand-in for Play services Maps' MapStyleOptions: keeps the raw resource the style was loaded from.
package com.google.android.gms.maps.model;

import android.content.Context;

public class MapStyleOptions {
    final int resourceId;

    MapStyleOptions(int resourceId) {
        this.resourceId = resourceId;
    }

    public static c_2 loadRawResourceStyle(Context context, int resourceId) {
        return new c_2(resourceId);
    }

    /** loadRawResourceStyle */
    public static c_2 a(Context context, int resourceId) {
        return loadRawResourceStyle(context, resourceId);
    }
}
