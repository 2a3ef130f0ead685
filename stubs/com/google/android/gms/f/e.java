// Stand-in for the Play services Tasks API: short name of OnCompleteListener.
package com.google.android.gms.f;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public interface e<T> extends OnCompleteListener<T> {
    void onComplete(k<T> task);

    @Override
    default void onComplete(Task<T> task) {
        onComplete((k<T>) task);
    }
}
