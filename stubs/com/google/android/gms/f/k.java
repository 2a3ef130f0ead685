// Stand-in for the Play services Tasks API: short name of Task.
package com.google.android.gms.f;

import com.google.android.gms.tasks.Task;

public class k<T> extends Task<T> {
    /** A finished task: successful with {@code result} when {@code failure} is null, else failed. */
    public k(T result, Exception failure) {
        super(result, failure);
    }
}
