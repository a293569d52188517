/*
 * Shows a single trip on a Google map. The start and end coordinates arrive as string extras and
 * are parsed in onCreate; the map object is supplied asynchronously to onMapReady, which waits for
 * the map to finish loading. Once it has loaded, the camera first centres on the last known device
 * location if one exists, and one second later green and red markers mark the ends while the view
 * is fitted to both.
 */
package com.tech.gm.pegasusdriver.calendar;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.state.AppConfig;

public class TripMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Both are set together, and only when a "startLat" extra is present; otherwise both stay null
     * and no markers are drawn. The four extras are decimal strings read with Double.parseDouble.
     */
    LatLng startLatLng, endLatLng;
    /**
     * Stays null until onMapReady; the camera methods check for it before every use.
     */
    private GoogleMap googleMap;

    /**
     * Runs from the map-loaded callback, so the map is laid out by the time the camera moves.
     */
    private void moveCameraToCurrent() {
        // Without a known location the camera does not move; the route is drawn all the same.
        if (AppConfig.location != null) {
            CameraPosition mCameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(AppConfig.location.getLatitude(), AppConfig.location.getLongitude()))
                    .tilt(0.0f)
                    .zoom(12.0f)
                    .build();
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            }
        }
        if (googleMap != null && startLatLng != null) {
            // Runs showRouteBounds one second later on the thread that created this Handler, here
            // the main thread; checking startLatLng is enough because onCreate sets both ends
            // together.
            new Handler().postDelayed(this::showRouteBounds, 1000);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.barBackground, null)));
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.barForeground, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);
            Drawable indicator = ResourcesCompat.getDrawable(getResources(), DrawableIds.homeIndicator, null);
            if (indicator != null) {
                indicator.setColorFilter(getResources().getColor(ColorIds.barForeground, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(indicator);
            }
        }
    }

    /**
     * Placed after the first camera move, so the bounds move below replaces the centred view when
     * a trip is present.
     */
    private void showRouteBounds() {
        if (googleMap != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(startLatLng)
                    .title("Start")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            googleMap.addMarker(new MarkerOptions()
                    .position(endLatLng)
                    .title("End")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startLatLng);
            builder.include(endLatLng);
            // The 50 is padding in screen pixels kept clear on every side of the box that holds
            // both ends.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            googleMap.moveCamera(cu);
            // Zoom 13 at the closest, so a short trip is not shown at street level; a longer one
            // keeps the zoom that fits both ends.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(Math.min(13.0f, googleMap.getCameraPosition().zoom)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTripMap);
        setupActionBar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String startLat = extras.getString("startLat");
            if (startLat != null) {
                startLatLng = new LatLng(Double.parseDouble(extras.getString("startLat")), Double.parseDouble(extras.getString("startLng")));
                endLatLng = new LatLng(Double.parseDouble(extras.getString("endLat")), Double.parseDouble(extras.getString("endLng")));
            }
        }
        // If the layout has no map fragment, onMapReady never runs and nothing beyond the bar is
        // shown.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(ResourceIds.mapFragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        OnBackPressedCallback onB = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, onB);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Camera work waits for the load callback rather than running here, so it happens once the
        // map is laid out and its tiles are loaded.
        this.googleMap.setOnMapLoadedCallback(this::moveCameraToCurrent);
    }
}
