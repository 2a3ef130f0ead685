// Stand-in for Play services' ResultCallback.
package com.google.android.gms.common.api;

/**
 * The code writes this interface's anonymous classes both with onResult and with the short name
 * a, so each method defaults to the other: a callback overrides one of them (overriding neither
 * would recurse). The short interface {@link n} makes a abstract.
 */
public interface ResultCallback<R> {
    default void onResult(R result) {
        a(result);
    }

    /** onResult */
    default void a(R result) {
        onResult(result);
    }
}
