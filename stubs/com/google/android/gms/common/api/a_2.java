// Stand-in for Play services: short name of Api.
package com.google.android.gms.common.api;

public class a_2 extends Api {
    public a_2(String name) {
        super(name);
    }
}
