// Stand-in for Play services: short name of ResultCallback.
package com.google.android.gms.common.api;

public interface n<R> extends ResultCallback<R> {
    @Override
    void a(R result);

    @Override
    default void onResult(R result) {
        a(result);
    }
}
