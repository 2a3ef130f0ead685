// Stand-in for Play services Location's LocationSettingsRequest (settings checks always succeed).
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        /**
         * Ignored here; the library's request carries the added location requests.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
