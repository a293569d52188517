/*
 * Runs a second foreground tracker that takes raw fixes from the platform GPS provider and records
 * them much as the fused-location service does. onCreate sets up shared AppConfig state, empties
 * the route lists, starts one worker thread, marks GPS online, builds the listener and takes a
 * partial wake lock. onStartCommand posts notification 9001 and registers the listener, and
 * onDestroy releases all of it. Unlike the fused service it applies no accuracy filter, no jump
 * filter and no minimum-distance filter, so every valid fix that passes status and speed checks is
 * saved.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.database.RouteDatabase;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.state.AppConfig;

/**
 * Foreground service that reads the platform GPS provider directly, every 10 s with no distance
 * threshold. Fixes are filtered by tracking state, driver status and a 3 mph floor, then recorded
 * on one worker thread. Like BackgroundService, it keeps AppConfig.location at the last fix it kept.
 */
public class LocationTrackingService extends Service {

    final String TAG = "LocationTrackingService";
    android.os.PowerManager.WakeLock wakeLock;
    /**
     * Obtained in onCreate; onStartCommand uses it without a null check, which relies on onCreate
     * having run first.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    final Functions functions = new Functions();

    /**
     * One worker thread keeps saves and list appends in the order the fixes arrived.
     */
    ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the preferences write below, which dereferences AppConfig.preferences.
        initServices();

        // Empty route lists let the first fix bypass the 3 mph floor.
        AppConfig.routePoints = new ArrayList<>();
        AppConfig.rideRoutePoints = new ArrayList<>();

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        executor = Executors.newSingleThreadExecutor();

        // Set unconditionally at creation; apply persists it asynchronously.
        AppConfig.gpsIsOnline = true;
        SharedPreferences.Editor ed = AppConfig.preferences.edit();
        ed.putBoolean("gpsIsOnline", AppConfig.gpsIsOnline);
        ed.apply();

        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // A dropped fix leaves AppConfig.location unchanged.
                if (!AppConfig.canTrackGps)
                    return;

                if (!AppConfig.driverStatus.equals("ONLINE")
                        && !AppConfig.driverStatus.equals("PAUSED")) {
                    return;
                }

                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();
                final LatLng coordinates = new LatLng(latitude, longitude);

                // Converts m/s to mph as a float: 1.5 m/s gives about 3.36 and passes, while 1.3
                // m/s gives about 2.91 and is dropped once routePoints has an entry.
                float speed = (float) (location.getSpeed() * 3600.0F / 1609.34);

                if (speed < 3 && AppConfig.routePoints.size() > 0)
                    return;

                // Recording is queued only while the executor exists and has not terminated, but
                // AppConfig.location is updated in either case.
                if (executor != null && !executor.isTerminated()) {
                    executor.execute(() ->
                            recordLocation(location, coordinates, latitude, longitude));
                }

                AppConfig.location = location;
            }

            // Runs on the worker thread with no distance check, so every fix with valid
            // coordinates is saved and counted.
            private void recordLocation(Location location,
                                        LatLng coordinates,
                                        double latitude, double longitude) {
                if (isValidLocation(location)) {
                    try {
                        // Always saved to the general route first, then for each service that is
                        // ON_RIDE and enabled; only the first three also append to
                        // rideRoutePoints.
                        AppConfig.routeDatabase.saveRoutePoint("maxymo",
                                coordinates, latitude, longitude);

                        if (AppConfig.uberState.equals("ON_RIDE") && AppConfig.uberEnabled) {
                            AppConfig.routeDatabase.saveRoutePoint("uber",
                                    coordinates, latitude, longitude);
                            AppConfig.rideRoutePoints.add(coordinates);
                        }

                        if (AppConfig.lyftState.equals("ON_RIDE") && AppConfig.lyftServiceEnabled) {
                            AppConfig.routeDatabase.saveRoutePoint("lyft",
                                    coordinates, latitude, longitude);
                            AppConfig.rideRoutePoints.add(coordinates);
                        }

                        if (AppConfig.grubhubState.equals("ON_RIDE") && AppConfig.grubhubEnabled) {
                            AppConfig.routeDatabase.saveRoutePoint("grubhub",
                                    coordinates, latitude, longitude);
                            AppConfig.rideRoutePoints.add(coordinates);
                        }

                        if (AppConfig.zoomyState.equals("ON_RIDE") && AppConfig.zoomyEnabled) {
                            AppConfig.routeDatabase.saveRoutePoint("zoomy",
                                    coordinates, latitude, longitude);
                        }

                        if (AppConfig.didiState.equals("ON_RIDE") && AppConfig.didiEnabled) {
                            AppConfig.routeDatabase.saveRoutePoint("didi",
                                    coordinates, latitude, longitude);
                        }

                        if (AppConfig.olaState.equals("ON_RIDE") && AppConfig.olaEnabled) {
                            AppConfig.routeDatabase.saveRoutePoint("ola",
                                    coordinates, latitude, longitude);
                        }

                        AppConfig.routePoints.add(coordinates);

                        broadcastLocation(location);
                    } catch (Exception e) {
                        // An exception skips the remaining saves, the list append and the
                        // broadcast, but the speed statistics below still update.
                        Log.e(TAG, "Route point not recorded", e);
                    }

                    // Recomputed as a truncated int: 1.5 m/s gives 3.355, stored as 3.
                    int speed =
                            (int) (location.getSpeed() * 2.23694);

                    // Per-fix count, running sum and maximum, persisted with apply whenever
                    // preferences exist.
                    AppConfig.speedCount++;
                    AppConfig.tempSpeeds += speed;

                    if (speed > AppConfig.topSpeed) {
                        AppConfig.topSpeed = speed;
                    }

                    SharedPreferences prefs = AppConfig.preferences;
                    if (prefs != null) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("topSpeed", AppConfig.topSpeed);
                        edit.putInt("speedCount", AppConfig.speedCount);
                        edit.putInt("tempSpeeds", AppConfig.tempSpeeds);
                        edit.apply();
                    }
                }
            }

            // Provider and status changes are ignored; only fixes drive recording.
            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        android.os.PowerManager pm =
                (android.os.PowerManager) getSystemService(POWER_SERVICE);

        // Partial wake lock without a timeout, held until onDestroy so fixes are processed with
        // the screen off.
        wakeLock = pm.newWakeLock(
                android.os.PowerManager.PARTIAL_WAKE_LOCK,
                "LocationTrackingService::WakeLock"
        );

        wakeLock.acquire();
    }

    private void initServices() {
        if (AppConfig.routeDatabase == null) {
            AppConfig.routeDatabase = new RouteDatabase(this);
        }
        if (AppConfig.secondaryPreferences == null) {
            AppConfig.secondaryPreferences = functions.initPreferences(this);
        }
        if (AppConfig.preferences == null) {
            AppConfig.preferences = functions.getSettingsPrefs(this);
        }

        functions.loadSettings(this);
    }

    private boolean isValidLocation(Location location) {
        return location != null &&
                !Double.isNaN(location.getLatitude()) &&
                !Double.isNaN(location.getLongitude());
    }

    /**
     * Creates the channel on Android 8.0 and later before building the notification that names it.
     * The notification matches the one BackgroundService posts, but this service posts it under id
     * 9001.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    AppConfig.notificationChannelId,
                    "Navigation",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLightColor(ContextCompat.getColor(this, ColorIds.notificationColor));
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, Dashboard.class);
        // FLAG_IMMUTABLE is required on newer Android releases; tapping the notification opens
        // Dashboard.
        PendingIntent pending =
                PendingIntent.getActivity(this, 999, intent,
                        PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, AppConfig.notificationChannelId)
                .setContentTitle("You are currently online")
                .setContentText("Tap to return to Maxymo")
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentIntent(pending)
                .setOngoing(true)
                .setGroup("com.tech.gm.pegasusdriver.ON_GOING")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setColor(ContextCompat.getColor(this, ColorIds.notificationColor))
                .build();
    }

    private void broadcastLocation(Location location) {
        Intent intent = new Intent("Maxymo");
        intent.putExtra("LocationUpdate", true);
        intent.putExtra("Latitude", location.getLatitude());
        intent.putExtra("Longitude", location.getLongitude());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (locationManager != null) {
            // Unregisters the listener before the references are cleared, so no further fixes
            // reach it.
            locationManager.removeUpdates(locationListener);
        }

        locationManager = null;
        locationListener = null;

        if (executor != null) {
            // shutdown lets saves that are already queued finish.
            executor.shutdown();
            executor = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        // Foreground is entered on every start, before location updates are requested.
        startForeground(9001, notification);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // Callbacks arrive on the calling main thread. A 10000 ms minimum interval with a 0 m
            // minimum distance means only time throttles updates, and registering the same
            // listener again on a repeated start replaces its earlier request.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    10000,   // minTime ms
                    0,       // minDistance meters
                    locationListener
            );
        }

        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated service runs onCreate again.
        return START_STICKY;
    }

}
