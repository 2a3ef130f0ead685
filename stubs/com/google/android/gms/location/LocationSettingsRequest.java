// Stand-in for Play services Location's LocationSettingsRequest (settings checks always succeed).
package com.google.android.gms.location;

/** Made by Builder.build, always as the short type {@link i}. */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public i build() {
            return new i();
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
