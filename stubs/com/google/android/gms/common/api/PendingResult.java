// Stand-in for Play services' PendingResult: holds a finished result and posts it to the callback
// on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The callback may be typed with a subtype of R (the code passes n&lt;j&gt; for a
     * PendingResult&lt;LocationSettingsResult&gt;): the stand-ins always hold the most derived
     * type, so the call fits.
     */
    @SuppressWarnings("unchecked")
    public void setResultCallback(final ResultCallback<? extends R> callback) {
        MAIN.post(() -> ((ResultCallback<R>) callback).onResult(result));
    }
}
