package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.utility.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.state.AppConfig;

/** Opening the driver apps for their states, from the sidebar's pause and resume and the fall-backs. */
@RunWith(RobolectricTestRunner.class)
public class AppNavigatorTest extends AppHarness {

    Application app;
    final Functions functions = new Functions();

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.preferences = functions.getSettingsPrefs(app);
        AppConfig.uberEnabled = AppConfig.lyftServiceEnabled = true;
        AppConfig.uberState = AppConfig.lyftState = AppConfig.instacartState = AppConfig.justEatState = "OFFLINE";
        AppConfig.justEatsPauseEnabled = false;
        AppConfig.pegasusState = "";
        AppConfig.primaryApp = "";
        AppConfig.lyftNavApp = "";
        AppConfig.startDelay = 0;
        AppConfig.rideSessionActive = AppConfig.launchScheduled = AppConfig.launchBlocked = false;
        for (String pkg : new String[]{AppConfig.uberDriverPackage, AppConfig.lyftDriverPackage, AppConfig.wazePackage, AppConfig.justEatCourierPackage}) {
            final PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            final ComponentName main = new ComponentName(pkg, "Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    Intent opened(long afterMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void resumeStartsTheWaitingAppsAndOpensTheFirstOne() {
        AppConfig.uberState = "WAITING";
        functions.sendAppCommand(app, "resume_apps");
        assertEquals("START", AppConfig.preferences.getString("uberState", ""));
        assertEquals("START", AppConfig.lyftState);
        assertEquals(AppConfig.lyftDriverPackage, opened(1300).getComponent().getPackageName());
    }

    @Test
    public void resumingJustEatAloneSavesItAndOpensTheCourierApp() {
        AppConfig.uberEnabled = AppConfig.lyftServiceEnabled = false;
        AppConfig.justEatsPauseEnabled = true;
        AppConfig.justEatState = "PAUSED";
        functions.sendAppCommand(app, "resume_apps");
        assertEquals("RESUME", AppConfig.preferences.getString("justEatState", ""));
        assertEquals(AppConfig.justEatCourierPackage, opened(1300).getComponent().getPackageName());
    }

    @Test
    public void pauseStopsTheOnlineAppsAndOpensOneToApplyIt() {
        AppConfig.uberState = "ONLINE";
        functions.sendAppCommand(app, "pause_apps");
        assertEquals("STOP", AppConfig.uberState);
        assertEquals("OFFLINE", AppConfig.lyftState);
        assertEquals(AppConfig.uberDriverPackage, opened(800).getComponent().getPackageName());
    }

    @Test
    public void onARideTheNavigationAppChosenForLyftOpens() {
        AppConfig.lyftState = "ON_RIDE";
        AppConfig.lyftNavApp = "waze";
        new AppNavigator().requestLaunch(app, true);
        assertEquals(AppConfig.wazePackage, opened(800).getComponent().getPackageName());
        AppConfig.lyftNavApp = "";
        new AppNavigator().requestLaunch(app, true);
        assertEquals(AppConfig.lyftDriverPackage, opened(800).getComponent().getPackageName());
    }

    @Test
    public void withNothingPendingThePrimaryAppOpensAndInstacartByItsLink() {
        AppConfig.primaryApp = "Instacart";
        final AppNavigator navigator = new AppNavigator();
        navigator.requestLaunch(app, true);
        final Intent instacart = opened(600);
        assertEquals(Intent.ACTION_VIEW, instacart.getAction());
        assertEquals(AppConfig.instashopperUrl, instacart.getDataString());
        navigator.openApp(AppConfig.uberDriverPackage, 0, app);
        navigator.openApp(AppConfig.uberDriverPackage, 0, app);   // the same app again within 3 s
        assertEquals(AppConfig.uberDriverPackage, opened(100).getComponent().getPackageName());
        assertNull(opened(100));
    }

    @Test
    public void aStartWaitsForTheStartDelay() {
        AppConfig.startDelay = 2;
        AppConfig.uberState = "START";
        new AppNavigator().requestLaunch(app, false);
        assertNull(opened(60_000));
        assertEquals(AppConfig.uberDriverPackage, opened(61_000).getComponent().getPackageName());
    }
}
