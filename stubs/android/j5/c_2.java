package j5;

import android.os.SystemClock;

/** Stand-in for Bugsnag Performance's app start tracker: records when the application was created. */
public final class c_2 {
    public long applicationCreatedAt = -1;

    /** Called when the application is created. */
    public void d() {
        applicationCreatedAt = SystemClock.elapsedRealtime();
    }
}
