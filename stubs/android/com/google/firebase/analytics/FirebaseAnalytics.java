// Stand-in for Firebase Analytics: a remote service this machine can't reach. It sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

/** One instance per process; it keeps the user id set on it and reports nothing. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }
}
