/*
 * Robolectric tests for the floating sidebar service: visibility of its shortcut buttons, status
 * icon colours, the pause and resume card, dragging with a saved position, and a screenshot taken
 * from the drag handle. Two shadows let the accessibility screenshot call succeed, handing back an
 * 8 × 8 capture that the bitmap shadow turns into an ordinary bitmap for saving. device() seeds
 * the settings store with shortcut flags, installs the Maps and Uber driver apps, and records
 * every "Command" extra broadcast locally on "Maxymo" into commands. sidebar() only creates the
 * service and returns the newest window view, which is the sidebar.
 */
package com.tech.gm.pegasusdriver.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.PorterDuff;
import android.hardware.HardwareBuffer;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.services.Accessibility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** The floating sidebar: its buttons, status icons, play card, drag and screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SidebarOverlayTest.ScreenCapture.class, SidebarOverlayTest.GpuBitmap.class})
public class SidebarOverlayTest extends AppHarness {

    /** The GPU's side of a device's screen capture: reads the captured buffer into a bitmap. */
    @Implements(Bitmap.class)
    public static class GpuBitmap extends ShadowLegacyBitmap {
        /**
         * Replaces the hardware-buffer wrap with a blank ARGB_8888 bitmap of the buffer's size, so
         * a capture can be compressed and saved.
         */
        @Implementation
        protected static Bitmap wrapHardwareBuffer(HardwareBuffer buffer, ColorSpace space) {
            return Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    /** The device's screen capture: a small image of the GPU-readable kind a device hands over. */
    @Implements(AccessibilityService.class)
    public static class ScreenCapture extends ShadowAccessibilityService {
        /**
         * Always succeeds, handing the callback an 8 × 8 RGBA buffer through the caller's
         * executor, so the callback runs wherever the caller chose.
         */
        @Implementation
        protected void takeScreenshot(int display, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
            final HardwareBuffer buffer = HardwareBuffer.create(8, 8, HardwareBuffer.RGBA_8888, 1,
                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_CPU_READ_OFTEN);
            // ScreenshotResult is built by reflection because its constructor is not open to
            // callers; the timestamp is 0.
            executor.execute(() -> callback.onSuccess(ReflectionHelpers.callConstructor(AccessibilityService.ScreenshotResult.class,
                    ReflectionHelpers.ClassParameter.from(HardwareBuffer.class, buffer),
                    ReflectionHelpers.ClassParameter.from(ColorSpace.class, ColorSpace.get(ColorSpace.Named.SRGB)),
                    ReflectionHelpers.ClassParameter.from(long.class, 0L))));
        }
    }

    Application app;
    // Filled by the receiver registered in device(), in the order the sidebar broadcasts its
    // commands.
    final List<String> commands = new ArrayList<>();

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.preferences = null;
        AppConfig.secondaryPreferences = null;
        // The settings are cleared first so flags from an earlier test do not leak in; Lyft has no
        // flag here and Waze is not installed, and the first test expects both hidden.
        app.getSharedPreferences(AppConfig.settingsPreferencesName, 0).edit().clear().putBoolean("ShowGoogle", true)
                .putBoolean("ShowWaze", true).putBoolean("ShowUber", true).putBoolean("ShowCamera", true).commit();
        // ON_RIDE should give the Uber icon the on-ride colour; ONLINE with no active ride lets
        // the play card act.
        AppConfig.uberState = "ON_RIDE";
        AppConfig.uberRideActive = false;
        AppConfig.driverStatus = "ONLINE";
        AppConfig.playbackPaused = false;
        ShadowSettings.setCanDrawOverlays(true);
        install(AppConfig.mapsPackage);
        install(AppConfig.uberDriverPackage);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getStringExtra("Command"));
            }
        }, new IntentFilter("Maxymo"));
    }

    /** A driver app on the device, with a launcher screen. */
    void install(String pkg) {
        // A package plus an activity answering MAIN/LAUNCHER is what a launch intent for the
        // package needs to resolve.
        final PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        final ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    View sidebar() {
        // Only onCreate runs here, so the sidebar view must be added during creation, without a
        // start command.
        Robolectric.buildService(SidebarOverlay.class).create();
        final List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    static void touch(View view, int action, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events come from a pool, so each is returned after dispatch.
        event.recycle();
    }

    static void tap(View view) {
        // A one-pixel move between down and up still counts as a tap; the idle runs the click work
        // the view posts.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 6, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void shortcutsAndStatusIconsFollowTheSettingsAndOpenTheirApps() {
        final View sidebar = sidebar();
        assertEquals(View.VISIBLE, sidebar.findViewById(ResourceIds.mapsButton).getVisibility());
        assertEquals(View.GONE, sidebar.findViewById(ResourceIds.wazeButton).getVisibility());
        assertEquals(View.VISIBLE, sidebar.findViewById(ResourceIds.uberLayout).getVisibility());
        assertEquals(View.GONE, sidebar.findViewById(ResourceIds.lyftLayout).getVisibility());
        final ImageView uber = sidebar.findViewById(ResourceIds.uberStatusIcon);
        // Both sides are built the same way, so the check compares colour and mode.
        assertEquals(new PorterDuffColorFilter(color(ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY), uber.getColorFilter());

        tap(sidebar.findViewById(ResourceIds.mapsButton));
        assertEquals(AppConfig.mapsPackage, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        AppConfig.uberState = "ONLINE";
        // Set on AppConfig directly rather than in preferences, so the refresh broadcast must read
        // the field.
        AppConfig.showGoogle = false;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UpdateOnlineViews"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new PorterDuffColorFilter(color(ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY), uber.getColorFilter());
        assertEquals(View.GONE, sidebar.findViewById(ResourceIds.mapsButton).getVisibility());
    }

    @Test
    public void withoutOverlayPermissionARefreshLeavesTheServiceRunning() {
        // Without overlay permission a refresh request must neither stop the service nor leave the
        // sidebar counted as docked.
        ShadowSettings.setCanDrawOverlays(false);
        final ServiceController<SidebarOverlay> service = Robolectric.buildService(SidebarOverlay.class,
                new Intent().addCategory("refresh_service")).create().startCommand(0, 1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UpdateOnlineViews"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Default true, so false proves the service saved it; preferences is non-null here because
        // the service loaded it.
        assertFalse(AppConfig.preferences.getBoolean("dockingOnline", true));
        service.destroy();
    }

    @Test
    public void aPlatformStateThatAppNavigatorSetsShowsOnItsIcon() {
        // With Uber enabled, tapping the play card is expected to set its state to STOP straight
        // away and repaint the icon within five seconds.
        app.getSharedPreferences(AppConfig.settingsPreferencesName, 0).edit().putBoolean("UBER_ENABLED", true).commit();
        AppConfig.uberState = "ONLINE";
        final View sidebar = sidebar();
        final ImageView uber = sidebar.findViewById(ResourceIds.uberStatusIcon);
        tap(sidebar.findViewById(ResourceIds.playbackCard));
        assertEquals("STOP", AppConfig.uberState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(new PorterDuffColorFilter(color(ColorIds.colorStop), PorterDuff.Mode.MULTIPLY), uber.getColorFilter());
    }

    @Test
    public void thePlayCardPausesAndResumesTheAppsOnlyWhileOnline() {
        final View card = sidebar().findViewById(ResourceIds.playbackCard);
        tap(card);
        assertEquals(List.of("pause_apps"), commands);
        assertTrue(AppConfig.playbackPaused);
        tap(card);
        assertEquals(List.of("pause_apps", "resume_apps"), commands);
        assertFalse(AppConfig.playbackPaused);

        // A ride in progress and then being offline must each block the card with their own toast,
        // sending no command.
        AppConfig.uberRideActive = true;
        tap(card);
        assertEquals("This function is not available until you complete your current trip", ShadowToast.getTextOfLatestToast());
        AppConfig.driverStatus = "OFFLINE";
        tap(card);
        assertEquals("Drivora is not currently online", ShadowToast.getTextOfLatestToast());
        assertEquals(2, commands.size());
    }

    @Test
    public void aHeldSidebarDragsAndReopensWhereItWasLeft() {
        final View sidebar = sidebar();
        final View handle = sidebar.findViewById(ResourceIds.dragHandle);
        // The finger is held 1100 ms before moving, long enough for the hold to arm dragging.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The move is (50, 30) from the down point, and those are the position values expected
        // below.
        touch(handle, MotionEvent.ACTION_MOVE, 150, 130);
        touch(handle, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(50, AppConfig.preferences.getInt("SIDEBAR_LAST_X", 0));
        assertEquals(30, ((WindowManager.LayoutParams) sidebar.getLayoutParams()).y);
        // A newly created sidebar must open at the x saved in SIDEBAR_LAST_X.
        assertEquals(50, ((WindowManager.LayoutParams) sidebar().getLayoutParams()).x);
    }

    @Test
    public void theHandleTakesAScreenshotThroughTheAccessibilityService() {
        final View handle = sidebar().findViewById(ResourceIds.dragHandle);
        tap(handle);   // the service is off: nothing happens
        assertNull(Accessibility.getInstance());

        final Accessibility service = Robolectric.buildService(Accessibility.class).create().get();
        // onServiceConnected is protected, so it is called by reflection, as the system would once
        // the service is bound.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        tap(handle);
        // The file comes from the ScreenCapture and GpuBitmap shadows above, so a non-empty file
        // shows the bitmap was written.
        final File[] shots = new File(app.getFilesDir(), "screenshots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().startsWith("sidebar_"));
        assertTrue(shots[0].length() > 0);
    }
}
