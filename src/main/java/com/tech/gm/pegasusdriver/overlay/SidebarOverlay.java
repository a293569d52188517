/*
 * Runs a floating sidebar as a started service that draws over other apps. onCreate inflates a
 * vertical or horizontal layout, adds it to the WindowManager at the last saved position, looks up
 * its buttons and status rows, and attaches a touch listener to each one. updateViews redraws the
 * views from static AppConfig fields. A five-second loop, a local broadcast and a refresh start
 * command all call it. Every listener shares the tapping flag: a release under 20 pixels from the
 * press point runs the element's action. A press held one second turns later moves into a drag
 * that moves the window and saves its coordinates.
 */
package com.tech.gm.pegasusdriver.overlay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tech.gm.pegasusdriver.services.Accessibility;
import com.tech.gm.pegasusdriver.services.ScreenshotPermission;
import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;
import app.ui.AppNavigator;

/**
 * State lives in three places: the view fields filled in onCreate, the WindowManager.LayoutParams
 * local that every listener captures, and the static AppConfig fields that this class reads and
 * writes. All of it is touched on the main thread. onCreate, the LocalBroadcastManager receiver,
 * the main-looper Handler loop and the touch listeners all run there, so the shared fields need no
 * locking.
 */
public class SidebarOverlay extends Service {
    String logTag = "DRIVORA_SIDE_BAR_OVERLAY";
    /**
     * Helper that loads settings, shows toasts, checks packages, requests screenshots and sends
     * app commands for this service instance.
     */
    final Functions utilities = new Functions();
    /**
     * Launches another app by package name when an app button, a status row or the full-screen
     * button is tapped.
     */
    final AppNavigator actionHandler = new AppNavigator();
    /**
     * Shared by every touch listener. True means moves are ignored; false means the current press
     * has lasted one second and moves drag the window. Every ACTION_UP sets it back to true, so
     * each new press starts in tap mode.
     */
    private boolean tapping = true;
    /**
     * Root of the inflated sidebar layout. It is assigned before the overlay permission check, so
     * it is non-null in onDestroy even when no window was ever added.
     */
    private View overlayView;
    /**
     * Stays null when onCreate returns at the permission check. onDestroy and every move handler
     * test it before use.
     */
    private WindowManager windowManager;

    /**
     * App launch buttons. updateViews hides each one with GONE unless its package is installed and
     * its show flag in AppConfig is set.
     */
    ImageView appButtonMaps;
    ImageView appButtonWaze;
    ImageView appButtonDoordash;
    ImageView appButtonDash;
    /**
     * Status icons. Each one is tinted from the matching state string in AppConfig, one color per
     * known state.
     */
    ImageView statusIndicatorUber;
    ImageView statusIndicatorLyft;
    ImageView statusIndicatorInstacart;
    ImageView statusIndicatorZoomy;
    ImageView statusIndicatorOla;
    ImageView statusIndicatorDidi;
    ImageView statusIndicatorGrubhub;
    /**
     * fullScreenButton follows AppConfig.showMaxymo, playPauseButton shows the action a tap would
     * take, and dragHandle takes a screenshot on tap.
     */
    ImageView fullScreenButton;
    ImageView playPauseButton;
    ImageView dragHandle;

    /**
     * Rows that hold each status icon. A whole row is shown or hidden, and the row itself receives
     * the tap that opens its app.
     */
    RelativeLayout statusLayoutUber;
    RelativeLayout statusLayoutLyft;
    RelativeLayout statusLayoutInstacart;
    RelativeLayout statusLayoutZoomy;
    RelativeLayout statusLayoutOla;
    RelativeLayout statusLayoutDidi;
    RelativeLayout statusLayoutGrubhub;
    
    /**
     * Card around the play/pause button. Its visibility follows AppConfig.showPauseButton and is
     * set only in onCreate, not in updateViews.
     */
    CardView playbackCard;

    /**
     * getPackageInfo throws NameNotFoundException for a package the PackageManager does not know.
     * The catch turns that, or any other exception, into false, so callers get a plain yes or no.
     * updateViews calls this for every app on each redraw.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when at least one of six apps is in the ON_RIDE state and also has its rideActive flag
     * set. Either condition alone is not enough: lyftState ON_RIDE with lyftRideActive false, and
     * every other app OFFLINE, gives false. instacartState is not consulted here. Each state
     * string must be non-null because equals is called on it. The playback card uses this to
     * refuse a pause.
     */
    private boolean isAnyRideActive() {
        return (AppConfig.uberState.equals("ON_RIDE") && AppConfig.uberRideActive) ||
                (AppConfig.lyftState.equals("ON_RIDE") && AppConfig.lyftRideActive) ||
                (AppConfig.grubhubState.equals("ON_RIDE") && AppConfig.grubhubRideActive) ||
                (AppConfig.zoomyState.equals("ON_RIDE") && AppConfig.zoomyRideActive) ||
                (AppConfig.didiState.equals("ON_RIDE") && AppConfig.didiRideActive) ||
                (AppConfig.olaState.equals("ON_RIDE") && AppConfig.olaRideActive);
    }

    // Runs after a one-second press; from then on the sidebar can be dragged
    private void clearTapping() {
        // Only ever moves tapping from true to false. The ACTION_UP branch of a listener is what
        // sets it back.
        if (tapping) {
            tapping = false;
        }
    }

    /**
     * Rebuilds button visibility, status colors and the play/pause icon from AppConfig. It runs at
     * start, from the five-second loop, from the receiver and from onStartCommand. It does nothing
     * when onCreate stopped before looking the views up; otherwise it uses every looked-up view
     * field without a null check.
     */
    private void updateViews() {
        // playbackCard is the last field assigned among the lookups in onCreate, so a non-null
        // value here means every other view field used below has been assigned too.
        if (playbackCard == null) return;

        // The icon shows the action a tap will take: play while playback is paused, pause while it
        // is running.
        if(AppConfig.playbackPaused){
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }else{
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        }

        // fullScreenButton visibility depends on showMaxymo alone. Unlike the app buttons, there
        // is no package check.
        if(!AppConfig.showMaxymo){
            fullScreenButton.setVisibility(View.GONE);
        }else{
            fullScreenButton.setVisibility(View.VISIBLE);
        }

        // Each app button needs both its package installed and its show flag set. If either is
        // missing, GONE hides the button and frees its space in the layout, so the remaining
        // buttons close up.
        if (isPackageInstalled(AppConfig.mapsPackage) && AppConfig.showGoogle) {
            appButtonMaps.setVisibility(View.VISIBLE);
        } else {
            appButtonMaps.setVisibility(View.GONE);
        }

        if (isPackageInstalled(AppConfig.wazePackage) && AppConfig.showWaze) {
            appButtonWaze.setVisibility(View.VISIBLE);
        } else {
            appButtonWaze.setVisibility(View.GONE);
        }

        if (isPackageInstalled(AppConfig.doordashDriverPackage) && AppConfig.showDoordash) {
            appButtonDoordash.setVisibility(View.VISIBLE);
        } else {
            appButtonDoordash.setVisibility(View.GONE);
        }

        // The dash button uses dashUtilityPackage with the showDuh flag. Apart from that, it
        // follows the same rule as the buttons above.
        if (isPackageInstalled(AppConfig.dashUtilityPackage) && AppConfig.showDuh) {
            appButtonDash.setVisibility(View.VISIBLE);
        } else {
            appButtonDash.setVisibility(View.GONE);
        }

        // Each status row follows one pattern. The row is shown only when the package is installed
        // and the show flag is set. The icon is then tinted by multiplying its pixels with the
        // color for the current state. A state outside the six cases matches no branch, so the
        // icon keeps its previous filter. For example, uberState ONLINE tints with colorOnline,
        // while a value such as PAUSED leaves the earlier tint in place.
        if (isPackageInstalled(AppConfig.uberDriverPackage) && AppConfig.showUber) {

            switch (AppConfig.uberState) {
                case "ON_RIDE":
                    statusIndicatorUber.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorUber.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorUber.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorUber.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorUber.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorUber.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;
            }

            // The row becomes visible only after the tint is set, so it first appears already in
            // its state color.
            statusLayoutUber.setVisibility(View.VISIBLE);
        } else {
            statusLayoutUber.setVisibility(View.GONE);
        }

        // Same rule as the row above, driven by lyftState and showLyft.
        if (isPackageInstalled(AppConfig.lyftDriverPackage) && AppConfig.showLyft) {

            switch (AppConfig.lyftState) {
                case "ON_RIDE":
                    statusIndicatorLyft.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorLyft.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorLyft.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorLyft.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorLyft.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorLyft.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;

            }


            statusLayoutLyft.setVisibility(View.VISIBLE);
        } else {
            statusLayoutLyft.setVisibility(View.GONE);
        }

        // Same rule, driven by zoomyState and showZoomy.
        if (isPackageInstalled(AppConfig.zoomyDriverPackage) && AppConfig.showZoomy) {

            switch (AppConfig.zoomyState) {
                case "ON_RIDE":
                    statusIndicatorZoomy.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorZoomy.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorZoomy.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorZoomy.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorZoomy.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorZoomy.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;
            }


            statusLayoutZoomy.setVisibility(View.VISIBLE);
        } else {
            statusLayoutZoomy.setVisibility(View.GONE);
        }

        // Same rule, driven by olaState and showOla.
        if (isPackageInstalled(AppConfig.olaDriverPackage) && AppConfig.showOla) {

            switch (AppConfig.olaState) {
                case "ON_RIDE":
                    statusIndicatorOla.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorOla.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorOla.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorOla.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorOla.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorOla.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;
            }


            statusLayoutOla.setVisibility(View.VISIBLE);
        } else {
            statusLayoutOla.setVisibility(View.GONE);
        }

        // The didi row counts as installed when either of its two packages is present. Because ||
        // short-circuits, the second lookup runs only when the first finds nothing. The tap
        // handler for this row chooses between the same two packages.
        if ((isPackageInstalled(AppConfig.didiDriverPackage) || isPackageInstalled(AppConfig.didiDriverAuPackage)) && AppConfig.showDidi) {

            switch (AppConfig.didiState) {
                case "ON_RIDE":
                    statusIndicatorDidi.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorDidi.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorDidi.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorDidi.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorDidi.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorDidi.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;
            }


            statusLayoutDidi.setVisibility(View.VISIBLE);
        } else {
            statusLayoutDidi.setVisibility(View.GONE);
        }

        // The grubhub row uses showGrub as its show flag and grubhubState for its color.
        if (isPackageInstalled(AppConfig.grubhubDriverPackage) && AppConfig.showGrub) {

            switch (AppConfig.grubhubState) {
                case "ON_RIDE":
                    statusIndicatorGrubhub.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorGrubhub.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorGrubhub.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorGrubhub.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorGrubhub.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorGrubhub.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;
            }


            statusLayoutGrubhub.setVisibility(View.VISIBLE);
        } else {
            statusLayoutGrubhub.setVisibility(View.GONE);
        }

        // The instacart row uses the same six colors and the showIc flag. isAnyRideActive does not
        // look at instacartState, so this row never blocks a pause.
        if (isPackageInstalled(AppConfig.instacartShopperPackage) && AppConfig.showIc) {

            switch (AppConfig.instacartState) {
                case "ON_RIDE":
                    statusIndicatorInstacart.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnRide), PorterDuff.Mode.MULTIPLY);
                    break;
                case "ONLINE":
                    statusIndicatorInstacart.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOnline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "WAITING":
                    statusIndicatorInstacart.setColorFilter(ContextCompat.getColor(this, ColorIds.colorWaiting), PorterDuff.Mode.MULTIPLY);
                    break;
                case "OFFLINE":
                    statusIndicatorInstacart.setColorFilter(ContextCompat.getColor(this, ColorIds.colorOffline), PorterDuff.Mode.MULTIPLY);
                    break;
                case "START":
                    statusIndicatorInstacart.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStart), PorterDuff.Mode.MULTIPLY);
                    break;
                case "STOP":
                    statusIndicatorInstacart.setColorFilter(ContextCompat.getColor(this, ColorIds.colorStop), PorterDuff.Mode.MULTIPLY);
                    break;
            }


            statusLayoutInstacart.setVisibility(View.VISIBLE);
        } else {
            statusLayoutInstacart.setVisibility(View.GONE);
        }

    }

    /**
     * True from onCreate until onDestroy. scheduleUpdates checks it after each redraw to decide
     * whether to post the next one.
     */
    boolean refreshing = false;
    /**
     * Redraws now and, while refreshing holds, posts itself again on the main looper five seconds
     * later. updateViews therefore runs at roughly 0 s, 5 s, 10 s and so on. The flag is checked
     * after the redraw, so a tick already posted when onDestroy clears it still redraws once
     * before the chain ends. Each call that finds refreshing true starts its own chain; onCreate
     * makes the only direct call.
     */
    private void scheduleUpdates() {
        updateViews();
        if (refreshing) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                scheduleUpdates();
            }, 5000);
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent through the same in-process
     * manager reach it, and it runs on the main thread. It lets any in-app sender force an
     * immediate redraw instead of waiting for the next five-second tick.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored before its action is read.
            if (intent == null) {
                return;
            }
            // The action is checked again even though the filter already limits it. A null action
            // is skipped before equals is called.
            if (intent.getAction() != null && intent.getAction().equals("UpdateOnlineViews")) {
                updateViews();
            }
        }
    };

    /**
     * Builds the overlay in a fixed order: refresh flag and receiver, settings, layout, permission
     * check, window, view lookups, first redraw, then listeners. Settings load before the layout
     * is chosen because sidebarStyle decides which one to inflate. Returning at the permission
     * check or after a failed addView leaves every view field null, and the receiver stays
     * registered in both cases.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before scheduleUpdates runs, so the first call keeps the loop going.
        refreshing = true;
        // Registered before any early return. This is why onDestroy tries to unregister it
        // unconditionally, inside a try.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("UpdateOnlineViews"));

        // Runs before any AppConfig field is read below, so those reads see whatever it loaded.
        utilities.loadSettings(this);

        // The flag is cleared in AppConfig before the toast. A later onCreate in this process sees
        // it as false unless something sets it again.
        if(AppConfig.showUnlockHint){
            AppConfig.showUnlockHint = false;
            utilities.showToast("Press & Hold to unlock the sidebar", SidebarOverlay.this);
        }

        // Any sidebarStyle other than vertical, including an unknown value, selects the horizontal
        // layout. sidebarStyle must be non-null.
        if (AppConfig.sidebarStyle.equals("vertical")) {
            overlayView = View.inflate(this, LayoutIds.verticalSidebarLayout, null);
        } else {
            overlayView = View.inflate(this, LayoutIds.horizontalSidebarLayout, null);
        }

        // Without draw-over-other-apps permission the window cannot be added. dockingOnline is set
        // to false both in memory and in preferences, and setup stops before any view lookup.
        // apply writes the preference asynchronously.
        if (!Settings.canDrawOverlays(this)) {
            AppConfig.dockingOnline = false;
            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
            lastEditor.putBoolean("dockingOnline", AppConfig.dockingOnline);
            lastEditor.apply();
            return;
        }

        int type;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The window wraps its content and never takes input focus, so keys and the soft keyboard
        // stay with the app beneath. It may be placed anywhere on the whole screen. The
        // translucent pixel format lets transparent parts of the layout show what is underneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        // Only a horizontal gravity is given, so x is an offset from the start edge.
        layoutParams.gravity = Gravity.START;
        
        // Restores the last dragged position, or 0 for both coordinates on a first run. Every drag
        // move below writes both keys. AppConfig.preferences must already be non-null here.
        int savedX = AppConfig.preferences.getInt("SIDEBAR_LAST_X", 0);
        int savedY = AppConfig.preferences.getInt("SIDEBAR_LAST_Y", 0);
        layoutParams.x = savedX;
        layoutParams.y = savedY;

        // If getSystemService returns null, no window is added, but the lookups and listeners
        // below still run against the detached layout.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            try {
                // A failing addView ends setup here with the view fields unassigned. onDestroy's
                // removeView will then throw and be caught.
                windowManager.addView(overlayView, layoutParams);
            } catch (Exception e) {
                return;
            }
        }

        // Both the vertical and the horizontal layout must contain every id looked up here. The
        // code below calls methods on each field without a null check.
        dragHandle = overlayView.findViewById(ResourceIds.dragHandle);
        appButtonMaps = overlayView.findViewById(ResourceIds.mapsButton);
        appButtonWaze = overlayView.findViewById(ResourceIds.wazeButton);
        statusIndicatorUber = overlayView.findViewById(ResourceIds.uberStatusIcon);
        statusIndicatorLyft = overlayView.findViewById(ResourceIds.lyftStatusIcon);
        fullScreenButton = overlayView.findViewById(ResourceIds.fullScreenButton);
        statusIndicatorZoomy = overlayView.findViewById(ResourceIds.zoomyStatusIcon);
        statusIndicatorOla = overlayView.findViewById(ResourceIds.olaStatusIcon);
        statusIndicatorDidi = overlayView.findViewById(ResourceIds.didiStatusIcon);
        statusIndicatorGrubhub = overlayView.findViewById(ResourceIds.grubhubStatusIcon);
        statusIndicatorInstacart = overlayView.findViewById(ResourceIds.instacartStatusIcon);
        playPauseButton = overlayView.findViewById(ResourceIds.playPauseButton);
        statusLayoutUber = overlayView.findViewById(ResourceIds.uberLayout);
        statusLayoutLyft = overlayView.findViewById(ResourceIds.lyftLayout);
        statusLayoutZoomy = overlayView.findViewById(ResourceIds.zoomyLayout);
        statusLayoutOla = overlayView.findViewById(ResourceIds.olaLayout);
        statusLayoutDidi = overlayView.findViewById(ResourceIds.didiLayout);
        statusLayoutGrubhub = overlayView.findViewById(ResourceIds.grubhubLayout);
        appButtonDoordash = overlayView.findViewById(ResourceIds.doordashButton);
        appButtonDash = overlayView.findViewById(ResourceIds.dashButton);
        statusLayoutInstacart = overlayView.findViewById(ResourceIds.instacartLayout);
        playbackCard = overlayView.findViewById(ResourceIds.playbackCard);


        // Because this is the only place that sets the card's visibility, a change to
        // showPauseButton takes effect the next time the service is created.
        if(AppConfig.showPauseButton){
            playbackCard.setVisibility(View.VISIBLE);
        }else{
            playbackCard.setVisibility(View.GONE);
        }

        // dragHandle is only ever hidden here, never made visible again. Its listener is still
        // attached below either way.
        if(!AppConfig.showCamera){
            dragHandle.setVisibility(View.GONE);
        }

        // The first redraw runs synchronously here, before any listener is attached, and starts
        // the five-second loop.
        scheduleUpdates();

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // running onCreate. Every listener shares it to post and cancel the same task.
        Handler handler = new Handler();
        // One Runnable instance is posted by every listener's ACTION_DOWN. removeCallbacks in any
        // ACTION_UP therefore cancels whichever post is pending, whichever element started it.
        Runnable clearTappingTask = () -> {
            clearTapping();
        };

        // findViewById on a view whose own id matches returns that view, so this listener is
        // attached to dragHandle itself. Like every listener below, it keeps its own copy of the
        // press start and of the window position at press time. All of them write into the single
        // shared layoutParams.
        dragHandle.findViewById(ResourceIds.dragHandle).setOnTouchListener(new View.OnTouchListener() {
            // The startRaw and startLayout values anchor the drag, and the touchDownRaw values
            // anchor the tap distance test. At DOWN both raw pairs get the same screen
            // coordinates.
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true from DOWN keeps the rest of the gesture coming to this
                    // listener. The one-second post is what unlocks dragging. The window position
                    // is captured now so the drag moves relative to where the sidebar was when the
                    // press began.
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Resetting tapping and cancelling the pending task makes the next press
                        // start as a tap again, whether or not this one reached the one-second
                        // mark.
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        // performClick keeps click accessibility events firing, since onTouch
                        // consumes the events that would normally produce a click.
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        // A tap is a release within 20 pixels of the press point on both axes. The
                        // test ignores how long the press lasted, so a held press that barely
                        // moved still runs the action. For example, a press at (300, 800) and a
                        // release at (312, 795) give moves of 12 and -5, both under 20, so it
                        // counts as a tap. A release at (330, 800) does not.
                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            // From API 30 the accessibility service can capture the screen
                            // directly, once the user has turned it on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // getInstance returns null when the accessibility service is not
                                // running, and in that case this tap does nothing.
                                Accessibility accessibilityService = Accessibility.getInstance();
                                if (accessibilityService != null) {
                                    accessibilityService.takeScreenshot2("sidebar");
                                }
                            } else {
                                // Below API 30 the screenshot needs AppConfig.intent. While it is
                                // null, the ScreenshotPermission activity is started instead, and
                                // no screenshot is taken on this tap.
                                if (AppConfig.intent == null){
                                    final Intent intent = new Intent(SidebarOverlay.this, ScreenshotPermission.class);
                                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                    // from a service context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else{
                                    utilities.requestScreenshot(true, SidebarOverlay.this);
                                }
                            }

                        }

                    // ACTION_UP has no return of its own and falls into this case. tapping was
                    // just set to true, so the move block is skipped and the event is still
                    // consumed.
                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            // The new position is the window position at press time plus the
                            // finger's travel since then. For example, startLayoutX 40, a press at
                            // raw x 500 and the finger now at 620 give x = 40 + 120 = 160. The int
                            // cast truncates the float difference toward zero.
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            // Both coordinates are saved on every move with apply, which commits
                            // asynchronously, so onCreate restores the last position when the
                            // service is created again.
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            // The window is moved only when it exists; the checks cover a
                            // WindowManager that was never obtained.
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, return false and leave tapping and any
                // pending clearTappingTask as they are.
                return false;
            }
        });

        // Same press, tap and drag handling as dragHandle, attached to playbackCard itself. A tap
        // here toggles playback instead of taking a screenshot.
        playbackCard.findViewById(ResourceIds.playbackCard).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){
                           // Pause and resume are available only while driverStatus is ONLINE or
                           // PAUSED. Any other state only shows a toast.
                           if(AppConfig.driverStatus.equals("ONLINE") || AppConfig.driverStatus.equals("PAUSED")){
                               // The icon is switched at once, before the command is handled
                               // elsewhere. updateViews resets the icon from
                               // AppConfig.playbackPaused on its next redraw, so within about five
                               // seconds the icon matches whatever the command actually changed.
                               if(AppConfig.playbackPaused){
                                   playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                                   utilities.sendAppCommand(SidebarOverlay.this, "resume_apps");
                               }else{

                                   // A pause is refused while any tracked ride is in progress; a
                                   // resume is never blocked by a ride.
                                   if(isAnyRideActive()){
                                       Toast.makeText(SidebarOverlay.this, "This function is not available until you complete your current trip", Toast.LENGTH_SHORT).show();
                                   }else{
                                       playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                                       utilities.sendAppCommand(SidebarOverlay.this, "pause_apps");
                                   }

                               }

                           }else{
                               Toast.makeText(SidebarOverlay.this, "Drivora is not currently online", Toast.LENGTH_SHORT).show();
                           }

                        }

                    // Reached by fall-through from ACTION_UP as well; tapping is already true at
                    // that point, so the window stays put.
                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // A tap opens AppConfig.mapsPackage. The button is visible only when updateViews found the
        // package installed, but the tap itself does not check again.
        appButtonMaps.findViewById(ResourceIds.mapsButton).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.mapsPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same handling as the maps button; a tap opens AppConfig.wazePackage.
        appButtonWaze.findViewById(ResourceIds.wazeButton).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.wazePackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same handling; a tap opens AppConfig.doordashDriverPackage.
        appButtonDoordash.findViewById(ResourceIds.doordashButton).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.doordashDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same handling; a tap opens AppConfig.dashUtilityPackage, the package that updateViews
        // checks for this button.
        appButtonDash.findViewById(ResourceIds.dashButton).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.dashUtilityPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // The listener sits on the whole row, so a tap anywhere on it, the icon included, opens
        // AppConfig.uberDriverPackage. Holding the row for a second drags the sidebar like any
        // other element.
        statusLayoutUber.findViewById(ResourceIds.uberLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.uberDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same row handling; a tap opens AppConfig.lyftDriverPackage.
        statusLayoutLyft.findViewById(ResourceIds.lyftLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.lyftDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same row handling; a tap opens AppConfig.zoomyDriverPackage.
        statusLayoutZoomy.findViewById(ResourceIds.zoomyLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.zoomyDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same row handling, with a choice between two packages when tapped.
        statusLayoutDidi.findViewById(ResourceIds.didiLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;



            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            // Prefers didiDriverAuPackage when utilities reports it installed and
                            // otherwise opens didiDriverPackage, so with both installed the Au
                            // package wins. This check uses the utilities helper, not this class's
                            // own isPackageInstalled.
                            if (utilities.isPackageInstalled(AppConfig.didiDriverAuPackage, SidebarOverlay.this)) {
                                actionHandler.openApp(AppConfig.didiDriverAuPackage, 0, SidebarOverlay.this);
                            }else{
                                actionHandler.openApp(AppConfig.didiDriverPackage, 0, SidebarOverlay.this);
                            }

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same row handling; a tap opens AppConfig.instacartShopperPackage.
        statusLayoutInstacart.findViewById(ResourceIds.instacartLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.instacartShopperPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same row handling; a tap opens AppConfig.grubhubDriverPackage.
        statusLayoutGrubhub.findViewById(ResourceIds.grubhubLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.grubhubDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same row handling; a tap opens AppConfig.olaDriverPackage.
        statusLayoutOla.findViewById(ResourceIds.olaLayout).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            actionHandler.openApp(AppConfig.olaDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Same press and drag handling. A tap asks for the full-screen view and then brings up a
        // package.
        fullScreenButton.findViewById(ResourceIds.fullScreenButton).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownRawX;
            private float touchDownRawY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        float upRawX = event.getRawX();
                        float upRawY = event.getRawY();
                        float moveX = upRawX - touchDownRawX;
                        float moveY = upRawY - touchDownRawY;

                        if(Math.abs(moveX) < 20 && Math.abs(moveY) < 20){

                            // The showFullScreen command is sent before
                            // AppConfig.pegasusDriverPackage is opened.
                            utilities.sendAppCommand(SidebarOverlay.this, "showFullScreen");
                            actionHandler.openApp(AppConfig.pegasusDriverPackage, 0, SidebarOverlay.this);

                        }

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();
                            
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // themeMode is read once here. Any value other than night gets the light tint, and a later
        // theme change shows only when the service is created again.
        LinearLayout sidebarContainer = overlayView.findViewById(ResourceIds.sidebarContainer);
        int colorLight = Color.parseColor("#FBFAF5");
        sidebarContainer.setBackgroundTintList(ColorStateList.valueOf(AppConfig.themeMode.equals("night") ? Color.parseColor("#3E3E3E") : colorLight));

        // The container listener only drags; its release runs no action and falls through to the
        // move case with tapping already true. Child elements return true from DOWN and so consume
        // their own touches. This listener therefore sees only presses that land on the
        // container's own background.
        overlayView.findViewById(ResourceIds.sidebarContainer).setOnTouchListener(new View.OnTouchListener() {
            private float startRawX;
            private float startRawY;
            private int startLayoutX;
            private int startLayoutY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(clearTappingTask, 1000);
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        tapping = true;
                        handler.removeCallbacks(clearTappingTask);
                        v.performClick();

                        event.getRawX();
                        event.getRawY();

                    case MotionEvent.ACTION_MOVE:
                        if (!tapping) {
                            int x = startLayoutX + (int) (event.getRawX() - startRawX);
                            int y = startLayoutY + (int) (event.getRawY() - startRawY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            
                            // Save position
                            SharedPreferences.Editor lastEditor = AppConfig.preferences.edit();
                            lastEditor.putInt("SIDEBAR_LAST_X", x);
                            lastEditor.putInt("SIDEBAR_LAST_Y", y);
                            lastEditor.apply();

                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Tears down what onCreate set up: stop the loop, remove the window, drop the receiver. Each
     * step is wrapped so that a failure cannot skip the next step or super.onDestroy, for example
     * removeView on a view whose addView had thrown.
     */
    @Override
    public void onDestroy() {
        // Clearing the flag ends the five-second chain at its next tick.
        this.refreshing = false;
        try {
            if(windowManager != null && overlayView != null){
                windowManager.removeView(overlayView);
            }
        } catch (Exception ignored) {}
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * Each startService call lands here. A refresh_service category triggers one immediate redraw;
     * any other intent only keeps the service running. START_STICKY asks the system to recreate
     * the service after it is killed, and that restart can pass a null intent, which is why the
     * null check comes first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasCategory("refresh_service")) {
            updateViews();
        }
        return START_STICKY;
    }

    /**
     * Returning null means the service cannot be bound; it is driven only through start commands
     * and local broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
