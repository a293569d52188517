/*
 * Startup hook: the static block calls b_2.e() when the class is first loaded, before onCreate can
 * run. onCreate then registers e_2.b as activity lifecycle callbacks, passes the Application to
 * b_2.a_5.b().a(), and last calls d() on the object from startupTracker().
 */
package com.bugsnag.android.performance.internal.startup;

import android.app.Application;
import android.content.Context;

import i5.b_2;

import j5.c_2;

import k5.e_2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BugsnagPerformanceProvider extends n5.a_2 {

    public static final a_2 b = new a_2(null);

    static {
        b_2.e();
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final c_2 startupTracker() {
        return b_2.a_5.b().g();
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Lifecycle callbacks are registered only when the application context is an Application.
        // The call to startupTracker().d() runs either way.
        Object applicationContext = context != null ? context.getApplicationContext() : null;
        Application application = applicationContext instanceof Application ? (Application) applicationContext : null;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(e_2.b);
            b_2.a_5.b().a(application);
        }
        startupTracker().d();
        // Returns true in every case, even when no Application was found.
        return true;
    }
}
