package k5;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Stand-in for Bugsnag Performance's ForegroundState: counts started activities to tell if the app is in the foreground. */
public final class e_2 implements Application.ActivityLifecycleCallbacks {
    public static final e_2 b = new e_2();
    public int startedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
