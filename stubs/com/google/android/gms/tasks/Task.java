// Stand-in for the Play services Tasks API (com.google.android.gms.tasks.Task): a finished task.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.f.k;

/**
 * A task that is already finished when it is created: it holds either a result or an exception.
 * Listeners are posted to the main looper, so they run after the registering call returns.
 * Create one through {@link k#k(Object, Exception)} so that it is of the short type as well.
 */
public class Task<T> {
    private final T result;
    private final Exception failure;

    protected Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** isSuccessful */
    public boolean b() {
        return failure == null;
    }

    /** getResult */
    public T d() {
        return result;
    }

    /** addOnSuccessListener */
    public k<T> a(final OnSuccessListener<? super T> listener) {
        if (failure == null) {
            post(() -> listener.onSuccess(result));
        }
        return self();
    }

    /** addOnFailureListener */
    public k<T> a(final OnFailureListener listener) {
        if (failure != null) {
            post(() -> listener.onFailure(failure));
        }
        return self();
    }

    /** addOnCompleteListener(Activity, listener) */
    public k<T> a(Activity activity, final OnCompleteListener<T> listener) {
        final k<T> task = self();
        post(() -> listener.onComplete(task));
        return task;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @SuppressWarnings("unchecked")
    private k<T> self() {
        return (k<T>) this;
    }
}
