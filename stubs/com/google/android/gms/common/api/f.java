// Stand-in for Play services: short name of GoogleApiClient (and a_2 of its Builder).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.List;

public class f extends GoogleApiClient {

    /** Short name of Builder. */
    public static class a_2 extends GoogleApiClient.Builder {
        public a_2(Context context) {
            super(context);
        }
    }

    f(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        super(context, connectionCallbacks);
    }
}
