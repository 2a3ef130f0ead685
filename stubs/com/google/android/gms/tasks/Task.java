// Stand-in for the Play services Tasks API (com.google.android.gms.tasks.Task): a finished task.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A task that is already finished when it is created: it holds either a result or an exception.
 * Listeners are posted to the main looper, so they run after the registering call returns.
 */
public class Task<T> {
    private final T result;
    private final Exception failure;

    /** A finished task: successful with {@code result} when {@code failure} is null, else failed. */
    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public boolean isSuccessful() {
        return failure == null;
    }

    public T getResult() {
        // Gives the result even for a failed task in this stub; the library throws
        // RuntimeExecutionException then.
        return result;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        if (failure == null) {
            post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (failure != null) {
            post(() -> listener.onFailure(failure));
        }
        return this;
    }

    /**
     * The activity is ignored in this stub; the library drops the listener when that activity
     * stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
