// Stand-in for Google Play services' Task: the tasks API ships with Google Play services.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The outcome of a call, already known when the task is handed out. */
public final class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    /**
     * The listener gets the result on the main thread, after the current message, unless the
     * activity has been destroyed by then.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) listener.onSuccess(result);
        });
        return this;
    }

    /** The listener gets the result on the main thread, after the current message. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
