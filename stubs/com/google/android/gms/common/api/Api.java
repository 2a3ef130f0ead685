// Stand-in for Play services' Api: a named token handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
