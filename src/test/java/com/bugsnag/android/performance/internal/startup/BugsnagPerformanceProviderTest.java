package com.bugsnag.android.performance.internal.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BugsnagPerformanceProviderTest {
    @Test
    public void manifestProviderAttachesToTheAppAndRegistersItsCallbacks() {
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider("com.tech.gm.pegasusdriver.bugsnag-performance-startup", 0);
        assertEquals(BugsnagPerformanceProvider.class.getName(), info.name);
        Robolectric.setupContentProvider(BugsnagPerformanceProvider.class, info.authority);

        i5.b_2.AppState state = i5.b_2.a_5.b();
        assertSame(RuntimeEnvironment.getApplication(), state.application);
        assertTrue(state.g().applicationCreatedAt >= 0);

        int started = k5.e_2.b.startedActivities;
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(started + 1, k5.e_2.b.startedActivities);
    }
}
