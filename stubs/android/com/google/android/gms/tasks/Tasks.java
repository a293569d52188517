// Stand-in for Google Play services' Tasks: the tasks API ships with Google Play services.
package com.google.android.gms.tasks;

/** Makes tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
