package i5;

import android.app.Application;
import android.os.SystemClock;

/**
 * Stand-in for Bugsnag Performance's BugsnagPerformance (Bugsnag's service can't be reached here):
 * records when the application class loaded and which application its app state is attached to.
 */
public final class b_2 {
    public static final b_2 a_5 = new b_2();
    public static long applicationClassLoadedAt;
    private final AppState appState = new AppState();

    /** Reports that the application class has loaded. */
    public static void e() {
        applicationClassLoadedAt = SystemClock.elapsedRealtime();
    }

    /** The instrumented app state. */
    public AppState b() {
        return appState;
    }

    public static final class AppState {
        public final j5.c_2 startupTracker = new j5.c_2();
        public Application application;

        public j5.c_2 g() {
            return startupTracker;
        }

        /** Attaches the state to the application. */
        public void a(Application application) {
            this.application = application;
        }
    }
}
