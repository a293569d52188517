package com.tech.gm.pegasusdriver;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.Before;

import stubserver.StandInServer;

/**
 * Shared by the app's tests and the start runner: one server stand-in per test JVM, its address
 * set before the app reads AppConfig, and a device with Google Play services as a phone has it.
 */
public abstract class AppHarness {

    public static final StandInServer server = startServer();

    static StandInServer startServer() {
        try {
            final StandInServer s = StandInServer.start(0);
            System.setProperty("apiBaseUrl", s.baseUrl());
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void installPlayServices() {
        final PackageInfo info = new PackageInfo();
        info.packageName = playservices.PlayServicesChecker.PLAY_SERVICES_PACKAGE;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, as answers from the server arrive. */
    public static void await(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
