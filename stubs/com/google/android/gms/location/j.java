// Stand-in for Play services Location: short name of LocationSettingsResult.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class j extends LocationSettingsResult {
    j(Status status) {
        super(status);
    }
}
