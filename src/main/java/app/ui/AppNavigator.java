/*
 * Chooses which platform app to bring to the front and launches it, driven by state strings and
 * switches in static AppConfig fields. requestLaunch is the entry point: it either launches now or
 * schedules one delayed launch when a start delay applies. launchForState opens the first platform
 * with a START/STOP or PAUSE/RESUME request, otherwise optionally defers to launchOnRide, which
 * picks a platform on a ride and then a configured primary app. openApp sets per-platform flags,
 * skips a package equal to the last one launched, and launchPackage starts its launch intent after
 * a delay. pauseOthers and resumeAll rewrite the state strings and then relaunch. Every Handler is
 * created with no Looper argument, so these methods must be called on a thread that has a Looper.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.tech.gm.pegasusdriver.utility.Functions;

import app.state.AppConfig;

public class AppNavigator {

    /**
     * lastPackage starts as NONE so the first package passed to openApp is not treated as a
     * repeat.
     */
    public AppNavigator() {
        driverFunctions = new Functions();
        lastPackage = "NONE";
    }

    // Opens the first platform app with a pending start/stop or pause/resume request.
    private void launchForState(Context context, boolean fallbackToRide) {
        if (driverFunctions == null) {
            driverFunctions = new Functions();
        }
        driverFunctions.loadStatuses(context);
        // The pending flag is set here before openApp, which sets it again for most of these
        // packages.
        if ((AppConfig.olaState.equals("START") || AppConfig.olaState.equals("STOP")) && AppConfig.olaEnabled) {
            AppConfig.olaPending = true;
            openApp(AppConfig.olaDriverPackage, 750, context);
        } else if ((AppConfig.lyftState.equals("START") || AppConfig.lyftState.equals("STOP")) && AppConfig.lyftServiceEnabled) {
            AppConfig.lyftPending = true;
            openApp(AppConfig.lyftDriverPackage, 750, context);
        } else if ((AppConfig.grubhubState.equals("START") || AppConfig.grubhubState.equals("STOP")) && AppConfig.grubhubEnabled) {
            AppConfig.grubhubPending = true;
            openApp(AppConfig.grubhubDriverPackage, 750, context);
        } else if ((AppConfig.uberState.equals("START") || AppConfig.uberState.equals("STOP")) && AppConfig.uberEnabled) {
            AppConfig.uberPending = true;
            openApp(AppConfig.uberDriverPackage, 750, context);
        } else if ((AppConfig.instacartState.equals("START") || AppConfig.instacartState.equals("STOP")) && AppConfig.icEnabled) {
            // openApp passes this package to openDefaultUrl, so a URL opens instead of a launch
            // intent.
            openApp(AppConfig.instacartShopperPackage, 750, context);
        } else if ((AppConfig.didiState.equals("START") || AppConfig.didiState.equals("STOP")) && AppConfig.didiEnabled) {
            AppConfig.didiPending = true;
            // The alternative package is preferred when installed; openApp repeats the same
            // install check.
            if (driverFunctions.isPackageInstalled(AppConfig.didiDriverAuPackage, context)) {
                openApp(AppConfig.didiDriverAuPackage, 750, context);
            } else {
                openApp(AppConfig.didiDriverPackage, 750, context);
            }
        } else if ((AppConfig.zoomyState.equals("START") || AppConfig.zoomyState.equals("STOP")) && AppConfig.zoomyEnabled) {
            AppConfig.zoomyPending = true;
            openApp(AppConfig.zoomyDriverPackage, 750, context);
        } else if (AppConfig.dasherPauseEnabled && (AppConfig.doordashState.equals("PAUSE") || AppConfig.doordashState.equals("RESUME"))) {
            openApp(AppConfig.doordashDriverPackage, 750, context);
        } else if (AppConfig.justEatsPauseEnabled && (AppConfig.justEatState.equals("PAUSE") || AppConfig.justEatState.equals("RESUME"))) {
            // If neither courier package is installed nothing opens, and the ride fallback in the
            // final branch is not reached.
            if (driverFunctions.isPackageInstalled(AppConfig.justEatCourierPackage, context)) {
                openApp(AppConfig.justEatCourierPackage, 750, context);
            } else if (driverFunctions.isPackageInstalled(AppConfig.delcoCourierPackage, context)) {
                openApp(AppConfig.delcoCourierPackage, 750, context);
            }
        } else if (fallbackToRide) {
            launchOnRide(context);
        }
    }

    /**
     * Clears rideSessionActive and launchBlocked before choosing, so the next requestLaunch goes
     * through the start-delay check again. It opens the first platform found in ON_RIDE (ON_TRIP
     * for the two delivery branches near the end). If none is found, it opens the package checked
     * by the OFFLINE test with no delay, or else the primary app with a 500 ms delay. A primaryApp
     * name that no case matches opens nothing.
     */
    private void launchOnRide(Context context) {
        AppConfig.rideSessionActive = false;
        AppConfig.launchBlocked = false;
        if (AppConfig.lyftState.equals("ON_RIDE") && AppConfig.lyftServiceEnabled) {
            // With a navigation choice stored, a navigation app opens instead of the platform app;
            // any value other than the two handled ones opens nothing.
            if (!AppConfig.lyftNavApp.isEmpty()) {
                // Any other lyftNavApp value opens nothing.
                if (AppConfig.lyftNavApp.equals("google")) {
                    openApp(AppConfig.mapsPackage, 750, context);
                } else if (AppConfig.lyftNavApp.equals("waze")) {
                    openApp(AppConfig.wazePackage, 750, context);
                }
            } else {
                openApp(AppConfig.lyftDriverPackage, 750, context);
            }
        } else if (AppConfig.uberState.equals("ON_RIDE") && AppConfig.uberEnabled) {
            openApp(AppConfig.uberDriverPackage, 750, context);
        } else if (AppConfig.instacartState.equals("ON_RIDE") && AppConfig.icEnabled) {
            openApp(AppConfig.instacartShopperPackage, 750, context);
        } else if (AppConfig.grubhubState.equals("ON_RIDE") && AppConfig.grubhubEnabled) {
            openApp(AppConfig.grubhubDriverPackage, 750, context);
        } else if (AppConfig.zoomyState.equals("ON_RIDE") && AppConfig.zoomyEnabled) {
            openApp(AppConfig.zoomyDriverPackage, 750, context);
        } else if (AppConfig.didiState.equals("ON_RIDE") && AppConfig.didiEnabled) {
            if (driverFunctions.isPackageInstalled(AppConfig.didiDriverAuPackage, context)) {
                openApp(AppConfig.didiDriverAuPackage, 750, context);
            } else {
                openApp(AppConfig.didiDriverPackage, 750, context);
            }
        } else if (AppConfig.olaState.equals("ON_RIDE") && AppConfig.olaEnabled) {
            openApp(AppConfig.olaDriverPackage, 750, context);
        } else if (AppConfig.doordashState.equals("ON_TRIP") && AppConfig.dasherSwitchEnabled) {
            openApp(AppConfig.doordashDriverPackage, 750, context);
        } else if (AppConfig.justEatState.equals("ON_TRIP") && AppConfig.justEatsSwitchEnabled) {
            if (driverFunctions.isPackageInstalled(AppConfig.justEatCourierPackage, context)) {
                openApp(AppConfig.justEatCourierPackage, 750, context);
            } else if (driverFunctions.isPackageInstalled(AppConfig.delcoCourierPackage, context)) {
                openApp(AppConfig.delcoCourierPackage, 750, context);
            }
        } else if (AppConfig.pegasusState.equals("OFFLINE")) {
            openApp(AppConfig.pegasusDriverPackage, 0, context);
        } else {
            // A String switch compares with equals, so the case labels must match exactly,
            // including capitals.
            switch (AppConfig.primaryApp) {
                case "Maxymo":
                    openApp(AppConfig.pegasusDriverPackage, 500, context);
                    break;
                case "Ola":
                    openApp(AppConfig.olaDriverPackage, 500, context);
                    break;
                case "Didi":
                    // The break inside the if skips the fallback; only when the alternative
                    // package is missing does control fall through to the other package.
                    if (driverFunctions.isPackageInstalled(AppConfig.didiDriverAuPackage, context)) {
                        openApp(AppConfig.didiDriverAuPackage, 500, context);
                        break;
                    }
                    openApp(AppConfig.didiDriverPackage, 500, context);
                    break;
                case "Grub":
                    openApp(AppConfig.grubhubDriverPackage, 500, context);
                    break;
                case "Lyft":
                    openApp(AppConfig.lyftDriverPackage, 500, context);
                    break;
                case "Uber":
                    openApp(AppConfig.uberDriverPackage, 500, context);
                    break;
                case "Zoomy":
                    openApp(AppConfig.zoomyDriverPackage, 500, context);
                    break;
                case "Doordash":
                    openApp(AppConfig.doordashDriverPackage, 500, context);
                    break;
                case "Instacart":
                    openApp(AppConfig.instacartShopperPackage, 500, context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * requestLaunch, resumeAfterDelay and resumeAll use this to hold off any launch while one of
     * the eight listed platforms is in ON_RIDE.
     */
    private boolean isAnyOnRide() {
        return AppConfig.uberState.equals("ON_RIDE") || AppConfig.lyftState.equals("ON_RIDE") || AppConfig.grubhubState.equals("ON_RIDE") || AppConfig.olaState.equals("ON_RIDE") || AppConfig.didiState.equals("ON_RIDE") || AppConfig.zoomyState.equals("ON_RIDE") || AppConfig.instacartState.equals("ON_RIDE") || AppConfig.justEatState.equals("ON_RIDE");
    }

    /**
     * requestLaunch uses this to decide whether the start delay applies: it applies only when at
     * least one of the same eight platforms is in START.
     */
    private boolean isAnyStarting() {
        return AppConfig.uberState.equals("START") || AppConfig.lyftState.equals("START") || AppConfig.grubhubState.equals("START") || AppConfig.olaState.equals("START") || AppConfig.didiState.equals("START") || AppConfig.zoomyState.equals("START") || AppConfig.instacartState.equals("START") || AppConfig.justEatState.equals("START");
    }

    /**
     * Runs when the delayed launch fires. It sets rideSessionActive so later requestLaunch calls
     * skip the delay, and clears launchScheduled so a new delay can be scheduled. It then launches
     * with the fallback choice saved when the delay was scheduled, unless a ride began in the
     * meantime.
     */
    private void resumeAfterDelay(Context context) {
        AppConfig.rideSessionActive = true;
        AppConfig.launchScheduled = false;
        if (!isAnyOnRide()) {
            launchForState(context, AppConfig.launchReplace);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity Context. On
     * success, the repeat guard is cleared after 3 s; on failure, it is cleared at once so the
     * same package can be tried again straight away.
     */
    private void startActivitySafely(Intent intent, Context context) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            scheduleLastPackageReset();
        } catch (Exception e) {
            lastPackage = "NONE";
        }
    }

    /**
     * Also resets currentAppState, so both values return to NONE together.
     */
    private void clearLastPackage() {
        AppConfig.currentAppState = "NONE";
        lastPackage = "NONE";
    }

    /**
     * Relaunches with the ride fallback enabled; resumeAll posts this 500 ms after it changes any
     * state.
     */
    private void retryLaunch(Context context) {
        requestLaunch(context, true);
    }

    /**
     * Opens the URL held in AppConfig as a VIEW intent instead of a package launch intent. The 3 s
     * guard reset is scheduled whether or not startActivity threw.
     */
    private void openDefaultUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.instashopperUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            lastPackage = "NONE";
        }
        scheduleLastPackageReset();
    }

    /**
     * Returns without doing anything for a null context. getLaunchIntentForPackage returns null
     * when the package has no launchable activity, such as when it is not installed; in that case
     * only a toast is shown and nothing opens.
     */
    private void launchPackage(String packageName, int delayMillis, Context context) {
        if (context == null) {
            return;
        }
        if (packageName.equals(AppConfig.instacartShopperPackage)) {
            openDefaultUrl(context);
            return;
        }
        Intent packageIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (packageIntent == null) {
            driverFunctions.showToast("Intent null for " + packageName, context);
            return;
        }
        // The intent is resolved now but started delayMillis later, on the Looper of the thread
        // that called this method.
        new Handler().postDelayed(() -> {
            startActivitySafely(packageIntent, context);
        }, delayMillis);
    }

    /**
     * Three seconds after it is posted, lastPackage and currentAppState go back to NONE, which
     * lets openApp launch the same package again.
     */
    private void scheduleLastPackageReset() {
        new Handler().postDelayed(() -> {
            clearLastPackage();
        }, 3000L);
    }

    /**
     * Has three cases. After a delayed start has fired (rideSessionActive), it launches at once
     * unless a platform is on a ride. With no delay configured, no platform starting, or
     * launchBlocked set, it launches now. Otherwise it schedules one launch startDelay minutes
     * later. Example: startDelay 2 with a platform in START posts resumeAfterDelay 120000 ms
     * later.
     */
    public void requestLaunch(Context context, boolean fallbackToRide) {
        if (context == null) {
            return;
        }
        if (AppConfig.rideSessionActive) {
            if (!isAnyOnRide()) {
                launchForState(context, fallbackToRide);
            }
        } else if (AppConfig.startDelay <= 0 || !isAnyStarting() || AppConfig.launchBlocked) {
            launchForState(context, fallbackToRide);
        } else if (!AppConfig.launchScheduled) {
            AppConfig.launchScheduled = true;
            AppConfig.launchReplace = fallbackToRide;
            new Handler().postDelayed(() -> {
                resumeAfterDelay(context);
            }, AppConfig.startDelay * 60000L);
        }
    }

    /**
     * True between scheduling a delayed launch and the moment it fires.
     */
    public boolean isLaunchPending() {
        return AppConfig.launchScheduled;
    }

    // Puts every other enabled platform on hold and relaunches if any of them had to be stopped or paused.
    public void pauseOthers(String activeApp, Context context) {
        if (AppConfig.navigationPaused) return;
        boolean changed;
        // Sets the starting value of changed. A pause is requested unless this is the active app,
        // its pause switch is off, or it is already PAUSED; this platform gets no ride or OFFLINE
        // check.
        if (activeApp.equals("doordash") || !AppConfig.dasherPauseEnabled || AppConfig.doordashState.equals("PAUSED")) {
            changed = false;
        } else {
            AppConfig.doordashState = "PAUSE";
            changed = true;
        }
        if (!activeApp.equals("grubhub") && AppConfig.grubhubEnabled && !AppConfig.grubhubState.equals("ON_RIDE") && !AppConfig.grubhubState.equals("WAITING") && !AppConfig.grubhubState.equals("OFFLINE")) {
            if (AppConfig.grubhubState.equals("START")) {
                AppConfig.grubhubState = "WAITING";
            } else {
                AppConfig.grubhubState = "STOP";
                changed = true;
            }
        }
        if (!activeApp.equals("instacart") && AppConfig.icEnabled && !AppConfig.instacartState.equals("ON_RIDE") && !AppConfig.instacartState.equals("WAITING") && !AppConfig.instacartState.equals("OFFLINE")) {
            if (AppConfig.instacartState.equals("START")) {
                AppConfig.instacartState = "WAITING";
            } else {
                AppConfig.instacartState = "STOP";
                changed = true;
            }
        }
        if (!activeApp.equals("lyft") && AppConfig.lyftServiceEnabled && !AppConfig.lyftState.equals("ON_RIDE") && !AppConfig.lyftState.equals("WAITING") && !AppConfig.lyftState.equals("OFFLINE")) {
            if (AppConfig.lyftState.equals("START")) {
                AppConfig.lyftState = "WAITING";
            } else {
                // Unlike the neighbouring branches, an already-STOP state is left as is here and
                // does not count as a change.
                if (!AppConfig.lyftState.equals("STOP")) {
                    AppConfig.lyftState = "STOP";
                    changed = true;
                }
            }
        }
        if (!activeApp.equals("uber") && AppConfig.uberEnabled && !AppConfig.uberState.equals("ON_RIDE") && !AppConfig.uberState.equals("WAITING") && !AppConfig.uberState.equals("OFFLINE")) {
            if (AppConfig.uberState.equals("START")) {
                AppConfig.uberState = "WAITING";
            } else {
                AppConfig.uberState = "STOP";
                changed = true;
            }
        }
        if (!activeApp.equals("didi") && AppConfig.didiEnabled && !AppConfig.didiState.equals("ON_RIDE") && !AppConfig.didiState.equals("WAITING") && !AppConfig.didiState.equals("OFFLINE")) {
            if (AppConfig.didiState.equals("START")) {
                AppConfig.didiState = "WAITING";
            } else {
                AppConfig.didiState = "STOP";
                changed = true;
            }
        }
        // This is a pause-style platform: it gets PAUSE unless it is already PAUSED or OFFLINE,
        // and there is no ride or WAITING check.
        if (!activeApp.equals("justeats") && AppConfig.justEatsPauseEnabled && !AppConfig.justEatState.equals("PAUSED") && !AppConfig.justEatState.equals("OFFLINE")) {
            AppConfig.justEatState = "PAUSE";
            changed = true;
        }
        if (!activeApp.equals("ola") && AppConfig.olaEnabled && !AppConfig.olaState.equals("ON_RIDE") && !AppConfig.olaState.equals("WAITING") && !AppConfig.olaState.equals("OFFLINE")) {
            if (AppConfig.olaState.equals("START")) {
                AppConfig.olaState = "WAITING";
            } else {
                AppConfig.olaState = "STOP";
                changed = true;
            }
        }
        if (!activeApp.equals("zoomy") && AppConfig.zoomyEnabled && !AppConfig.zoomyState.equals("ON_RIDE") && !AppConfig.zoomyState.equals("WAITING") && !AppConfig.zoomyState.equals("OFFLINE")) {
            // Same rule as the branches above, with the START test inverted.
            if (!AppConfig.zoomyState.equals("START")) {
                AppConfig.zoomyState = "STOP";
                changed = true;
            } else {
                AppConfig.zoomyState = "WAITING";
            }
        }
        // Statuses are saved even when nothing changed, so START-to-WAITING moves are kept too.
        driverFunctions.saveStatuses();
        if (changed) {
            driverFunctions.stopRideOverlays("all", context);
            // A relaunch without ride fallback opens the platform that must act on its new STOP or
            // PAUSE request.
            requestLaunch(context, false);
        }
    }

    /**
     * Reverses pauseOthers. It bails out while navigation is paused or any platform is on a ride.
     * Enabled platforms in WAITING or OFFLINE return to START, and PAUSED pause-style ones get
     * RESUME (the second of these also from OFFLINE). Unlike pauseOthers, statuses are saved only
     * when something changed. The relaunch is posted 500 ms later with ride fallback on.
     */
    public void resumeAll(Context context) {
        if (AppConfig.navigationPaused) return;
        if (isAnyOnRide()) return;
        boolean changed;
        if (AppConfig.dasherPauseEnabled && AppConfig.doordashState.equals("PAUSED")) {
            AppConfig.doordashState = "RESUME";
            changed = true;
        } else {
            changed = false;
        }
        if (AppConfig.grubhubEnabled && (AppConfig.grubhubState.equals("WAITING") || AppConfig.grubhubState.equals("OFFLINE"))) {
            AppConfig.grubhubState = "START";
            changed = true;
        }
        if (AppConfig.icEnabled && (AppConfig.instacartState.equals("WAITING") || AppConfig.instacartState.equals("OFFLINE"))) {
            AppConfig.instacartState = "START";
            changed = true;
        }
        if (AppConfig.lyftServiceEnabled && (AppConfig.lyftState.equals("WAITING") || AppConfig.lyftState.equals("OFFLINE"))) {
            AppConfig.lyftState = "START";
            changed = true;
        }
        if (AppConfig.uberEnabled && (AppConfig.uberState.equals("WAITING") || AppConfig.uberState.equals("OFFLINE"))) {
            AppConfig.uberState = "START";
            changed = true;
        }
        if (AppConfig.didiEnabled && (AppConfig.didiState.equals("WAITING") || AppConfig.didiState.equals("OFFLINE"))) {
            AppConfig.didiState = "START";
            changed = true;
        }
        if (AppConfig.justEatsPauseEnabled && (AppConfig.justEatState.equals("PAUSED") || AppConfig.justEatState.equals("OFFLINE"))) {
            AppConfig.justEatState = "RESUME";
            changed = true;
        }
        if (AppConfig.olaEnabled && (AppConfig.olaState.equals("WAITING") || AppConfig.olaState.equals("OFFLINE"))) {
            AppConfig.olaState = "START";
            changed = true;
        }
        if (AppConfig.zoomyEnabled && (AppConfig.zoomyState.equals("WAITING") || AppConfig.zoomyState.equals("OFFLINE"))) {
            AppConfig.zoomyState = "START";
            changed = true;
        }
        if (changed) {
            driverFunctions.saveStatuses();
            driverFunctions.stopRideOverlays("all", context);
            new Handler().postDelayed(() -> {
                retryLaunch(context);
            }, 500L);
        }
    }

    /**
     * Sets flags for the requested package before launching: a pending flag is set and a
     * per-platform flag is cleared, and some cases also mark the platform active. Two cases swap
     * in an alternative package when it is installed, so the repeat check and the launch both use
     * the swapped name. Example: asked for the plain package of a platform whose beta package is
     * installed, packageName becomes the beta one; a second call within 3 s finds it equal to
     * lastPackage and only posts another reset.
     */
    public void openApp(String packageName, int delayMillis, Context context) {
        driverFunctions = new Functions();
        switch (packageName) {
            case "nz.co.zoomy.driver":
                AppConfig.zoomyPending = true;
                AppConfig.zoomyFlag = false;
                break;
            case "com.lyft.android.driver.beta":
            case "com.lyft.android.driver":
                AppConfig.lyftBetaActive = true;
                AppConfig.lyftPending = true;
                AppConfig.lyftFlag = false;
                AppConfig.lyftBetaMode = "BLANK";
                if (driverFunctions.isPackageInstalled(AppConfig.lyftDriverBetaPackage, context)) {
                    packageName = AppConfig.lyftDriverBetaPackage;
                }
                break;
            case "com.ubercab.driver":
                AppConfig.uberActive = true;
                AppConfig.uberPending = true;
                AppConfig.uberFlag = false;
                break;
            case "com.olacabs.oladriver":
                AppConfig.olaActive = true;
                AppConfig.olaPending = true;
                AppConfig.olaFlag = false;
                break;
            case "com.grubhub.driver":
                AppConfig.grubhubPending = true;
                AppConfig.grubhubFlag = false;
                break;
            case "com.didiglobal.driver.au":
            case "com.didiglobal.driver":
                AppConfig.didiActive = true;
                AppConfig.didiPending = true;
                AppConfig.didiFlag = false;
                if (driverFunctions.isPackageInstalled(AppConfig.didiDriverAuPackage, context)) {
                    packageName = AppConfig.didiDriverAuPackage;
                }
                break;
            case "com.tech.gm.pegasusdriver":
                AppConfig.pegasusFlag = false;
                break;
            default:
                break;
        }
        // Skip launching the same app twice in a row until the reset timer clears it.
        if (!lastPackage.equals(packageName)) {
            lastPackage = packageName;
            launchPackage(packageName, delayMillis, context);
        } else {
            // Posting another reset does not cancel the earlier ones, so the first pending reset
            // still clears the guard on its own schedule.
            scheduleLastPackageReset();
        }
    }

    /**
     * Replaced with a new instance on every openApp call; launchForState recreates it if it is
     * null.
     */
    private Functions driverFunctions;
    /**
     * Holds the package last handed to launchPackage, or NONE; openApp compares against it to
     * avoid opening the same app twice in a row.
     */
    private String lastPackage;
}
