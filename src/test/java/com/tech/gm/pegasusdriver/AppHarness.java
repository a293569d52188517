package com.tech.gm.pegasusdriver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tech.gm.pegasusdriver.activity.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;

import app.resources.ResourceIds;
import app.state.AppConfig;

import stubserver.StandInServer;

/**
 * Shared by the app's tests and the start runner: one server stand-in per test JVM, its address
 * set before the app reads AppConfig, and a device with Google Play services as a phone has it.
 */
public abstract class AppHarness {

    public static final StandInServer server = startServer();
    static int trialAccounts;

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

    /** Posts a form (name, value, ...) to the server stand-in, as another device or the web would; returns its answer. */
    public static String post(String... form) {
        final StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers an account on the server stand-in and validates it with the code the server mailed. */
    public static void registerValidated(String name, String email, String password) {
        post("command", "register", "name", name, "email", email, "password", password);
        post("command", "validate", "email", email, "code", server.lastMail(email).split(": ")[1]);
    }

    /** Signs in through Login, which stores the account's state from the server's answer, and returns where it goes. */
    public static Intent signIn(String email, String password) {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(ResourceIds.email_input)).setText(email);
        ((EditText) login.findViewById(ResourceIds.password_input)).setText(password);
        ((CheckBox) login.findViewById(ResourceIds.terms_checkbox)).setChecked(true);
        login.findViewById(ResourceIds.login_button).performClick();
        await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * A new account whose trial the server has started, signed in: Dashboard and the screens
     * behind it are reached only so. Sign-in clears the last user's settings, so call it first.
     */
    public static String signInWithTrial() {
        final String email = "driver" + (++trialAccounts) + "@trial.example";
        registerValidated("Dana Driver", email, "pw");
        post("command", "start_trial", "email", email);
        // The app reads this test's stored settings, not those of the one before.
        AppConfig.preferences = null;
        AppConfig.secondaryPreferences = null;
        signIn(email, "pw");
        return email;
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
