// Stand-in for Play services Maps' MapStyleOptions: keeps the raw resource the style was loaded from.
package com.google.android.gms.maps.model;

import android.content.Context;

public class MapStyleOptions {
    final int resourceId;

    MapStyleOptions(int resourceId) {
        this.resourceId = resourceId;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        // The resource is never read in this stub; the library loads its JSON style.
        return new MapStyleOptions(resourceId);
    }
}
