// Stand-in for Play services Location's LocationSettingsRequest: the requests to check.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** Made by Builder.build, always as the short type {@link i}. */
public class LocationSettingsRequest {
    private final List<LocationRequest> requests;
    private final boolean alwaysShow;

    LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
    }

    public static class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            alwaysShow = show;
            return this;
        }

        public i build() {
            return new i(new ArrayList<>(requests), alwaysShow);
        }

        /** addLocationRequest */
        public Builder a(LocationRequest request) {
            return addLocationRequest(request);
        }

        /** setAlwaysShow */
        public Builder a(boolean show) {
            return setAlwaysShow(show);
        }

        /** build */
        public i a() {
            return build();
        }
    }
}
