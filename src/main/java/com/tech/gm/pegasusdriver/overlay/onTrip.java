/*
 * Shows a floating window over other apps with the current trip's duration, distance, payout and
 * pay per mile, refreshed once a minute. onCreate runs first: it checks overlay permission,
 * inflates the card, places it at the last saved position, tints it for the theme and makes it
 * draggable. Each dragged position is written to AppConfig.preferences, so the next instance opens
 * where the card was dropped. onStartCommand supplies payout and startTime through intent extras
 * and restarts the refresh loop, which reads the route from AppConfig.rideRoutePoints. onDestroy
 * detaches the window and cancels the loop.
 */
package com.tech.gm.pegasusdriver.overlay;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.state.AppConfig;

public class onTrip extends Service {
    /**
     * The single pending refresh task; kept in a field so startUpdates can replace it and
     * onDestroy can cancel it.
     */
    private Runnable updateRunnable;
    private Dashboard dashboard = new Dashboard();
    private Functions functions = new Functions();
    /**
     * Built with no Looper argument, so it posts to the thread that creates the service and the
     * refresh can touch the overlay's views directly.
     */
    private final Handler handler = new Handler();

    /**
     * payout and startTime come from the start intent and keep their last values when a later
     * intent omits them; payPerMile is recomputed on each refresh.
     */
    private double payout = 0.00;
    private double payPerMile = 0.00;
    private long startTime  = 0;

    int overlayType;
    WindowManager windowManager;
    View overlayView;
    WindowManager.LayoutParams layoutParams;
    String tag = "DRIVERAPP_PER_MILE_OVERLAY";

    @Override
    public void onCreate() {
        super.onCreate();

        // Without overlay permission the service stops before inflating anything, so overlayView
        // stays null and onStartCommand returns early.
        if(!Settings.canDrawOverlays(this)) {
            stopSelf();//stop service
            return;
        }

        if(functions == null) { functions = new Functions(); }

        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            overlayType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Preferences are loaded here if not yet set, because the saved position below and the
        // drag handler both read them.
        if(AppConfig.preferences == null){
            AppConfig.preferences = functions.getSettingsPrefs(this);
        }

        overlayView = View.inflate(this, LayoutIds.overlayOnTrip, null);

        // FLAG_NOT_FOCUSABLE leaves key input with whatever app is underneath, and WRAP_CONTENT
        // sizes the window to the card.
        layoutParams =  new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With this gravity, x is measured from the left edge and y from the vertical centre, so
        // the default (0, 0) puts the card at the left middle of the screen.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;

        // These are the same keys the drag handler writes, which is how the overlay reopens where
        // it was last dropped.
        layoutParams.x = AppConfig.preferences.getInt("lastXRequestContainer", 0);
        layoutParams.y = AppConfig.preferences.getInt("lastYRequestContainer", 0);

        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);

        if(windowManager!=null) {
            try {
                //add a view to window manager
                windowManager.addView(overlayView, layoutParams);
            }catch(Exception ex){
                return;
            }
        }

        LinearLayout requestCard = overlayView.findViewById(ResourceIds.resId2131363267);
        int whiteColor = Color.parseColor("#FBFAF5");
        // Only the exact value "night" gets the dark tint; every other themeMode gets the light
        // one.
        if(AppConfig.themeMode.equals("night")){
            int darkColor = Color.parseColor("#3E3E3E");
            requestCard.setBackgroundTintList(ColorStateList.valueOf(darkColor));
        }else{
            requestCard.setBackgroundTintList(ColorStateList.valueOf(whiteColor));
        }

        // lets the overlay be dragged around the screen
        overlayView.findViewById(ResourceIds.resId2131363267).setOnTouchListener(new View.OnTouchListener() {
            int startLeft, startTop;

            float touchStartX, touchStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                // Drag example: a press at raw (100, 500) with the window at (0, 0), then a move
                // to (160, 450), gives x = 60 and y = -50.
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        startLeft = layoutParams.x;
                        startTop = layoutParams.y;

                        // Remember the initial touch position
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();

                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Any release, even after a drag, counts as a click, since the press was
                        // consumed and no click listener would otherwise fire.
                        v.performClick();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Compute the new container offset
                        layoutParams.x = startLeft + (int) (event.getRawX() - touchStartX);
                        layoutParams.y = startTop + (int) (event.getRawY() - touchStartY);

                        // The position is saved on every move event; apply writes asynchronously,
                        // so frequent moves do not block the UI thread.
                        SharedPreferences.Editor editor = AppConfig.preferences.edit();
                        editor.putInt("lastXRequestContainer", layoutParams.x);
                        editor.putInt("lastYRequestContainer", layoutParams.y);
                        editor.apply();

                        if(windowManager!=null && overlayView!=null) {
                            windowManager.updateViewLayout(overlayView, layoutParams);
                        }

                        return true;
                    }
                }

                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * Returns 0.0 when there are no route points or when totalDistance throws, so the display
     * shows zero rather than stopping the loop.
     */
    private double computeDistance() {
        double totalMiles = 0.0;
        try {
            if (AppConfig.rideRoutePoints != null && AppConfig.rideRoutePoints.size() > 0) {
                totalMiles = functions.totalDistance(AppConfig.rideRoutePoints);
            }
        }catch (Exception ex){}

        return totalMiles;
    }

    /**
     * Relies on overlayView being non-null, which onStartCommand checks before calling here.
     */
    private void startUpdates() {

        // keep a single update loop running
        if(updateRunnable != null){
            handler.removeCallbacks(updateRunnable);
        }

        final TextView durationText = overlayView.findViewById(ResourceIds.resId2131363586);
        final TextView distanceText = overlayView.findViewById(ResourceIds.resId2131362403);
        final TextView payoutText = overlayView.findViewById(ResourceIds.resId2131363129);
        final TextView perMileText = overlayView.findViewById(ResourceIds.resId2131363252);

        // The task reads payout and startTime on each run, so values changed by a later start
        // intent appear on the next refresh.
        updateRunnable = new Runnable() {
            @Override
            public void run() {

                //update duration
                durationText.setText(functions.formatDuration(functions.minutesSince(startTime)));

                //update distance
                double miles = computeDistance();
                distanceText.setText(getString(StringIds.distanceFormat,  String.format(Locale.US, "%.1f", miles)));

                //update payout and per mile
                payPerMile = miles > 0 ? payout / miles : 0.00;
                payoutText.setText(getString(StringIds.moneyFormat,  String.format(Locale.US, "%.2f", payout)));
                perMileText.setText(getString(StringIds.moneyFormat,  String.format(Locale.US, "%.2f", payPerMile)));

                // Re-posts itself every 60 seconds; the first run happens at once through
                // handler.post below.
                handler.postDelayed(this, 60000);
            }
        };

        handler.post(updateRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // removeView throws if the view was never attached, as happens when addView failed in
        // onCreate, so the error is ignored.
        try {

            if (windowManager != null) {
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }
            }

        } catch (Exception exception) {
        }

        // Cancelling the pending task stops the loop from running after the window is gone.
        if(updateRunnable != null){
            handler.removeCallbacks(updateRunnable);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null ){
            return START_STICKY;
        }

        Bundle data = intent.getExtras();
        if(data == null ){
            return START_STICKY;
        }

        if(overlayView == null){
            return START_STICKY;
        }

        if(data.containsKey("payout")){
            payout = data.getDouble("payout");
        }

        if(data.containsKey("startTime")){
            startTime = data.getLong("startTime");
        }

        startUpdates();

        return START_STICKY;
    }
}
