// Stand-in for Firebase Crashlytics: a remote service this machine can't reach. It sends nothing.
package com.google.firebase.crashlytics;

/** One instance per process; it keeps the user id set on it and reports nothing. */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }
}
