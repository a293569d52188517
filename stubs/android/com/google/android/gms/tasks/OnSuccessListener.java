// Stand-in for Google Play services' OnSuccessListener: the tasks API ships with Google Play
// services.
package com.google.android.gms.tasks;

/** Receives the result of a task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
