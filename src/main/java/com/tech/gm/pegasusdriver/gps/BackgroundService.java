/*
 * Runs a foreground service that receives fused location fixes about once a second, screens them,
 * and records the ones that pass as route points. onCreate sets up shared AppConfig state, the
 * location request and a partial wake lock. onStartCommand posts the foreground notification and
 * registers a fresh callback. onDestroy undoes both. Each fix is filtered on the thread that
 * registered the callback, against driver status, jumps, accuracy and speed. A single worker
 * thread then saves it to the route database, appends it to shared route lists, broadcasts it and
 * updates speed statistics.
 */
package com.tech.gm.pegasusdriver.gps;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.database.RouteDatabase;
import app.helper.ServiceHelper;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.state.AppConfig;

public class BackgroundService extends Service {

    // Core Google APIs
    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;
    /**
     * Created in startLocationUpdates and replaced on each start; it stays null when fine location
     * permission is missing, which is why onDestroy checks it before removing updates.
     */
    private LocationCallback locationCallback;

    private final Functions functions = new Functions();
    private ServiceHelper locationHelper;

    /**
     * Coordinates of the last fix that passed the on-thread filters. Both at 0 mean no fix yet,
     * which switches off the jump filter so the first fix can never be rejected as a jump.
     */
    private double lastLatitude = 0.000;
    private double lastLongitude = 0.000;

    private android.os.PowerManager.WakeLock wakeLock;
    /**
     * Single worker thread, so database writes and list appends happen in the order the fixes
     * arrived; resetExecutor recreates it on each start.
     */
    private ExecutorService executor;
    boolean gotFirstFix = false;

    @Override
    public void onCreate() {
        // Shared state must exist before onStartCommand runs, because markGpsOnline writes through
        // AppConfig.preferences and the callback reads AppConfig.routeDatabase.
        initServices();

        fusedClient = LocationServices.getFusedLocationProviderClient(this);

        // High accuracy with a 1000 ms interval, and no update unless the device moved at least 3
        // m; recordLocation adds its own 2 m threshold on top of this.
        locationRequest = new LocationRequest.Builder(
                com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY,
                1000L
        )
                .setMinUpdateDistanceMeters(3.0F)
                .build();

        // Held from creation until onDestroy so the CPU keeps running and fixes keep being
        // processed with the screen off.
        acquireWakeLock();
    }


    private void acquireWakeLock() {
        android.os.PowerManager powerManager = (android.os.PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "Maxymo: WackLockService");
        // Acquired without a timeout, so it stays held until releaseWakeLock runs.
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping fixes first means no new tasks are queued to an executor that is being shut
        // down.
        if (fusedClient != null && locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }

        if (executor != null) {
            // shutdown lets saves that are already queued finish instead of dropping them.
            executor.shutdown();
            executor = null;
        }

        locationRequest = null;
        locationCallback = null;
        fusedClient = null;

        releaseWakeLock();
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        // The notification is posted before any location work on every start, so the service is
        // already foreground when updates begin.
        startForegroundWithChannel();
        startLocationUpdates();

        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance rebuilds its state through onCreate and this method.
        return START_STICKY;
    }

    /**
     * --------------------------------------------------------------
     * Form a background notification
     * --------------------------------------------------------------
     */

    private void startForegroundNotification() {
        Intent intent = new Intent(this, Dashboard.class);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases; tapping the
        // notification opens Dashboard.
        PendingIntent pending = PendingIntent.getActivity(this, 999, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification =
                new NotificationCompat.Builder(this, AppConfig.notificationChannelId)
                        .setContentTitle("You are currently online")
                        .setContentText("Tap to return to Maxymo")
                        .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentIntent(pending)
                        .setOngoing(true)
                        .setGroup("com.tech.gm.pegasusdriver.ON_GOING")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setColor(ContextCompat.getColor(this, ColorIds.notificationColor))
                        .build();

        // The notification id is parsed from the channel id string, so that string must hold an
        // integer or parseInt throws NumberFormatException; startForeground also rejects an id of
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Declare the location foreground service type on Android 10+
            startForeground(Integer.parseInt(AppConfig.notificationChannelId), notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(Integer.parseInt(AppConfig.notificationChannelId), notification);
        }
    }

    private void startForegroundWithChannel() {
        // Channels exist only from Android 8.0, and the channel must be created before the
        // notification that names it is posted. Creating it again with the same id on a later
        // start does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(AppConfig.notificationChannelId,
                    "Navigation",
                    NotificationManager.IMPORTANCE_LOW);
            chan.setLightColor(ContextCompat.getColor(this, ColorIds.notificationColor));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        startForegroundNotification();
    }

    /**
     * --------------------------------------------------------------
     * Initialize static services in the background context
     * --------------------------------------------------------------
     */

    private void initServices() {
        // Each shared object is created only while still null. A service started on its own, or
        // recreated through START_STICKY, still gets a database and preferences, and existing
        // instances are reused.
        if (AppConfig.routeDatabase == null) {
            AppConfig.routeDatabase = new RouteDatabase(this);
        }
        if (locationHelper == null) {
            locationHelper = new ServiceHelper(this);
        }
        if (AppConfig.secondaryPreferences == null) {
            AppConfig.secondaryPreferences = functions.initPreferences(this);
        }
        if (AppConfig.preferences == null) {
            AppConfig.preferences = functions.getSettingsPrefs(this);
        }

        functions.loadSettings(this);
    }

    /**
     * --------------------------------------------------------------
     * Check for valid gps location
     * --------------------------------------------------------------
     */

    private boolean isValidLocation(Location location) {
        // Rejects only null and NaN coordinates; values outside the valid latitude and longitude
        // range still pass.
        return location != null
                && !Double.isNaN(location.getLatitude())
                && !Double.isNaN(location.getLongitude());
    }

    private void releaseWakeLock() {
        // Releasing a lock that is not held throws, hence the isHeld check.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * --------------------------------------------------------------
     * Broadcasts the location to local receivers
     * --------------------------------------------------------------
     */

    private void broadcastLocation(Location location) {
        // Only receivers registered in this process through LocalBroadcastManager get it; the
        // extras carry a flag and the two coordinates.
        Intent intent = new Intent("Maxymo");
        intent.putExtra("LocationUpdate", true);
        intent.putExtra("Latitude", location.getLatitude());
        intent.putExtra("Longitude", location.getLongitude());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void markGpsOnline() {
        // The flag is visible in memory at once, while apply writes it to disk asynchronously.
        AppConfig.gpsIsOnline = true;
        SharedPreferences.Editor ed = AppConfig.preferences.edit();
        ed.putBoolean("gpsIsOnline", AppConfig.gpsIsOnline);
        ed.apply();
    }


    private void startLocationUpdates() {
        // Preferences are written only when the flag is not already set.
        if (!AppConfig.gpsIsOnline)
            markGpsOnline();

        resetExecutor();

        // The route lists start empty on each start, which also lets the speed filter keep the
        // first fix after a restart.
        AppConfig.routePoints = new ArrayList<>();
        AppConfig.rideRoutePoints = new ArrayList<>();

        // Without fine location permission no callback is registered, yet the service stays
        // foreground and keeps its wake lock.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A repeated start replaces the callback of the start before, so each fix is taken once
            // and onDestroy removes the only one registered.
            if (fusedClient != null && locationCallback != null) {
                fusedClient.removeLocationUpdates(locationCallback);
            }
            locationCallback = new LocationCallback() {

                @Override
                public void onLocationResult(@NonNull com.google.android.gms.location.LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    // While tracking is off, fixes are dropped entirely, including the position
                    // bookkeeping at the end.
                    if (!AppConfig.canTrackGps) {
                        return;
                    }

                    if (!gotFirstFix) {
                        if (AppConfig.routeDatabase.isReady()) {
                            gotFirstFix = true;
                        }
                    }

                    // Only ONLINE and PAUSED record; any other status returns before any
                    // filtering.
                    if (!AppConfig.driverStatus.equals("ONLINE")
                            && !AppConfig.driverStatus.equals("PAUSED")) {
                        return;
                    }

                    Location location = locationResult.getLastLocation();
                    if (location == null) {
                        return;
                    }

                    final double latitude = location.getLatitude();
                    final double longitude = location.getLongitude();
                    final LatLng coordinates = new LatLng(latitude, longitude);

                    // With no previous location the distance stays at Float.MAX_VALUE, which
                    // passes the 2 m save threshold, and the jump filter is bypassed because
                    // lastLatitude and lastLongitude are still 0.
                    float frameDistance = Float.MAX_VALUE;
                    if (AppConfig.location != null) {
                        frameDistance = location.distanceTo(AppConfig.location);
                    }

                    Location deliveredLocation = locationResult.getLastLocation();
                    Objects.requireNonNull(deliveredLocation);
                    // Converts m/s to mph and truncates: 1.2 m/s gives 2.68, which becomes 2.
                    int speed = (int) (deliveredLocation.getSpeed() * 2.2369);

                    final double accuracy = locationResult.getLastLocation().getAccuracy();

                    // Jump filter: once a fix has been kept, a fix more than 120 m from
                    // AppConfig.location is discarded. Example: a new fix 150 m away returns here
                    // and leaves lastLatitude, lastLongitude and AppConfig.location unchanged, so
                    // the next fix is again measured from the older point.
                    if ((frameDistance > 120)
                            && lastLatitude != 0.000
                            && lastLongitude != 0.000)
                        return;

                    // Fixes whose reported accuracy radius exceeds 200 m are discarded.
                    if (accuracy > 200.000) {
                        return;
                    }

                    // Below 3 mph a fix is kept only if no route point exists yet. Example: 1.2
                    // m/s gives speed 2, so the fix is dropped unless routePoints is empty.
                    if (speed < 3 && AppConfig.routePoints.size() > 0) {
                        return;
                    }

                    // frameDistance is copied into a final local because a lambda can capture only
                    // effectively final variables.
                    if (executor != null
                            && !executor.isTerminated()) {
                        final float finalDistance = frameDistance;

                        executor.execute(
                                () -> recordLocation(location, finalDistance, coordinates, latitude, longitude)
                        );
                    }

                    // These are updated for every fix that passed the filters, even one that
                    // recordLocation later skips; the next fix's distances are measured from it.
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                    AppConfig.location = location;
                }

                // Runs on the worker thread for each fix that passed the on-thread filters.
                private void recordLocation(Location location,
                                            float distance,
                                            LatLng coordinates,
                                            double latitude, double longitude) {
                    if (!isValidLocation(location)) {
                        return;
                    }

                    // Fixes within 2 m of the previous kept location are neither saved nor counted
                    // in the speed statistics. Example: a fix 1.5 m away skips this whole block.
                    if (distance > 2.000) {
                        try {
                            // Every recorded fix is saved to the general route first. The branches
                            // below also save it for each service whose state is ON_RIDE and whose
                            // enabled flag is set, and the first three also append it to
                            // rideRoutePoints.
                            AppConfig.routeDatabase.saveRoutePoint("maxymo",
                                    coordinates,
                                    latitude,
                                    longitude);

                            if (AppConfig.uberState.equals("ON_RIDE") && AppConfig.uberEnabled) {
                                AppConfig.routeDatabase.saveRoutePoint("uber",
                                        coordinates,
                                        latitude,
                                        longitude);
                                AppConfig.rideRoutePoints.add(coordinates);
                            }

                            if (AppConfig.lyftState.equals("ON_RIDE") && AppConfig.lyftServiceEnabled) {
                                AppConfig.routeDatabase.saveRoutePoint("lyft",
                                        coordinates,
                                        latitude,
                                        longitude);
                                AppConfig.rideRoutePoints.add(coordinates);
                            }

                            if (AppConfig.grubhubState.equals("ON_RIDE") && AppConfig.grubhubEnabled) {
                                AppConfig.routeDatabase.saveRoutePoint("grubhub",
                                        coordinates,
                                        latitude,
                                        longitude);
                                AppConfig.rideRoutePoints.add(coordinates);
                            }

                            if (AppConfig.zoomyState.equals("ON_RIDE") && AppConfig.zoomyEnabled) {
                                AppConfig.routeDatabase.saveRoutePoint("zoomy",
                                        coordinates,
                                        latitude,
                                        longitude);
                            }

                            if (AppConfig.didiState.equals("ON_RIDE") && AppConfig.didiEnabled) {
                                AppConfig.routeDatabase.saveRoutePoint("didi",
                                        coordinates,
                                        latitude,
                                        longitude);
                            }

                            if (AppConfig.olaState.equals("ON_RIDE") && AppConfig.olaEnabled) {
                                AppConfig.routeDatabase.saveRoutePoint("ola",
                                        coordinates,
                                        latitude,
                                        longitude);
                            }

                            AppConfig.routePoints.add(coordinates);
                            broadcastLocation(location);

                        } catch (Exception e) {
                            // A failed save skips the remaining saves, the routePoints append and
                            // the broadcast for this fix.
                            Log.e("BackgroundService", "Route point not recorded", e);
                        }

                        // The speed stats update even if a save above threw, since that exception
                        // is logged and not thrown on.
                        int speed = (int) (location.getSpeed() * 2.2369);

                        // Keeps a count and a running sum of per-fix mph, plus the maximum. For
                        // fixes of 20 and 30 mph, speedCount rises by 2, tempSpeeds by 50, and
                        // topSpeed becomes at least 30.
                        AppConfig.speedCount++;
                        AppConfig.tempSpeeds += speed;

                        if (speed > AppConfig.topSpeed) {
                            AppConfig.topSpeed = speed;
                        }

                        SharedPreferences prefs = AppConfig.preferences;
                        // The statistics stay in memory when preferences are missing; otherwise
                        // apply persists them asynchronously.
                        if (prefs != null) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putInt("topSpeed", AppConfig.topSpeed);
                            edit.putInt("speedCount", AppConfig.speedCount);
                            edit.putInt("tempSpeeds", AppConfig.tempSpeeds);
                            edit.apply();
                        }
                    }
                }
            };

            // onStartCommand runs on the main thread, so myLooper is the main looper.
            // onLocationResult runs there, and only recordLocation runs on the worker.
            if (fusedClient != null) {
                fusedClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        android.os.Looper.myLooper()
                );
            }
        }
    }

    // Replace any previous executor with a fresh single-thread one
    private void resetExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        // Shutting down the old executor lets its queued saves finish, while new fixes go to the
        // new thread.
        executor = Executors.newSingleThreadExecutor();
    }

}
