// Stand-in for Play services Location: short name of LocationSettingsRequest (and a_2 of its Builder).
package com.google.android.gms.location;

public class i extends LocationSettingsRequest {

    /** Short name of Builder: its short setters keep the short type. */
    public static class a_2 extends LocationSettingsRequest.Builder {
        @Override
        public a_2 a(LocationRequest request) {
            super.a(request);
            return this;
        }

        @Override
        public a_2 a(boolean show) {
            super.a(show);
            return this;
        }
    }
}
