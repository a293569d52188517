/*
 * Lets the user draw pickup and dropoff zones as polygons on a Google map, save them through
 * GeofenceDatabase, and show, hide, delete or copy the saved ones. onCreate wires the cards and
 * reads the "shared_pref" extra into prefKey. When the map arrives, onMapReady draws the stored
 * zones through refreshZones, which rebuilds both the map shapes and the zones list. In draw mode
 * MapTouchOverlay forwards touches to onDrawTouch, which turns each screen position into a LatLng,
 * appends it to points and redraws currentPolygon. Done saves the shape when prefKey is set and
 * the shape has at least three points; tapping a saved polygon opens a Delete or Copy dialog.
 */
package com.tech.gm.pegasusdriver.geofence;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import geofence.GeofenceData;
import geofence.GeofenceDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoFenceMapRadius extends AppCompatActivity {
    final String TAG = "GEO-FENCE";
    /**
     * Type given to new drawings, "pickup" or "dropoff", switched by the two zone cards; it also
     * picks the colors of the polygon being drawn.
     */
    String zoneType = "pickup";
    /**
     * Stays empty when the intent carries no extras, and saving is skipped while it is empty.
     * refreshZones queries with it, and saveCurrentZone passes it as the third argument of
     * saveGeofences.
     */
    String prefKey = "";

    MapView mapView;

    GoogleMap map;


    /**
     * True only in draw mode; onDrawTouch ignores every touch while it is false.
     */
    private boolean drawing = false;
    /**
     * Visibility filters read by refreshZones; zones of a hidden type get no polygon on the map.
     */
    private boolean pickupEnabled = true;
    private boolean dropoffEnabled = true;

    //we need this list to make sure we can complete the zone
    private List<LatLng> points = new ArrayList<>();

    //used to store the reference to the current polygon
    Polygon currentPolygon;

    //used to store the polygon's options
    PolygonOptions polygonOptions;

    //through this, we can save our current polygon
    private GeofenceDatabase zoneStore;

    TextView drawToggleLabel; //this will be used to keep track of the toggle button text
    TextView doneLabel;
    /**
     * The Done card, shown only while drawing.
     */
    CardView drawControls;


    /**
     * One list object for the activity's life; refreshZones refills it rather than replacing it,
     * and showZoneOptions looks tapped polygons up in it.
     */
    List<GeofenceData> zones;

    /**
     * Zone chosen by the last polygon tap; onZoneMenuClick acts on it.
     */
    GeofenceData selectedZone = null;


    /**
     * Stores the zone's points again under the other type and the zone's own service type, then
     * reloads so the copy is drawn. For example, a pickup zone yields a dropoff zone over the same
     * area, and any type other than "pickup" yields a pickup zone.
     */
    private void duplicateZone(GeofenceData zone) {
        List<LatLng> points = zone.getPoints();
        List<LatLng> duplicatePoints = new ArrayList<>(points);
        String type = zone.getType();

        //save zone as whatever it isn't
        type = type.equals("pickup") ? "dropoff" : "pickup";

        // Save to database
        this.zoneStore.saveGeofences(duplicatePoints, type, zone.getServiceType());


        this.refreshZones();
    }


    /**
     * The first point creates the polygon on the map; each later point replaces its whole point
     * list. The colors are therefore fixed by zoneType at the moment drawing began.
     */
    private void redrawCurrentPolygon() {
        if (this.currentPolygon != null) {
            this.currentPolygon.setPoints(this.points);
        } else {
            int fill;
            int stroke;

            // Uses the same fill and stroke pairs as refreshZones, so a shape looks alike while it
            // is drawn and after it is saved.
            if (this.zoneType.equals("dropoff")) {
                fill = 1426063615;
                stroke = Color.RED;
            } else {
                fill = 1426128640;
                stroke = Color.BLACK;
            }

            this.polygonOptions = new PolygonOptions()
                    .addAll(this.points)
                    .fillColor(fill)
                    .strokeColor(stroke)
                    .strokeWidth(5);

            this.currentPolygon = this.map.addPolygon(this.polygonOptions);
        }
    }


    /**
     * Matches the tapped polygon against each zone's stored Polygon. Zones hidden by the filters
     * hold null and can never match, and when nothing matches no dialog opens.
     */
    private void showZoneOptions(Polygon polygon) {
        this.selectedZone = null;

        // Find which zone matches this polygon
        for (GeofenceData zone : this.zones) {
            Polygon polygonTest = zone.getPolygon();
            if (polygonTest != null && polygonTest.equals(polygon)) {
                this.selectedZone = zone;
                break;
            }
        }

        if (this.selectedZone == null) return;

        // Item index 0 is Delete and 1 is Copy, which is how onZoneMenuClick tells them apart.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Zone Options")
                .setItems(new CharSequence[]{"Delete", "Copy"},
                        (dialog, which) ->
                            this.onZoneMenuClick(polygon, dialog, which))
                .show();
    }

    /**
     * Delete removes the shape from the map, the record from the store and the first matching
     * entry from zones, without a full refresh. The iterator lets the entry be removed during the
     * loop. Copy goes through duplicateZone, which redraws the map itself.
     */
    private void onZoneMenuClick(Polygon polygon, DialogInterface dialog, int which) {
        if (which == 0) { // delete
            polygon.remove();
            this.zoneStore.deleteGeofence(this.selectedZone);
            Iterator<GeofenceData> it = this.zones.iterator();
            while (it.hasNext()) {
                GeofenceData z = it.next();
                Polygon p = z.getPolygon();
                if (p != null && p.equals(polygon)) {
                    it.remove();
                    break;
                }
            }
        } else if (which == 1) { //copy
            this.duplicateZone(this.selectedZone);
        }
    }




    /**
     * The map is stored first, because refreshZones and onClearOrDrawClick do nothing while it is
     * null. Tilt stays off, polygon taps open the zone options, and the camera moves flat to the
     * last known location at zoom 12.
     */
    private void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.refreshZones();

        this.map.getUiSettings().setTiltGesturesEnabled(false);


        //show the zone options when a polygon is tapped
        this.map.setOnPolygonClickListener(this::showZoneOptions);


        //center the map on the current location; before the first fix (never online yet) the map stays where it opens
        if (AppConfig.location == null) return;
        LatLng location = new LatLng(
                AppConfig.location.getLatitude(),
                AppConfig.location.getLongitude()
        );

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .tilt(0)
                .zoom(12)
                .build();

        this.map.moveCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition)
        );
    }

    /**
     * While drawing, ACTION_DOWN and each ACTION_MOVE add one vertex, so a drag lays many points
     * along the finger's path and the polygon closes back to the first one. ACTION_UP calls
     * performClick and consumes the event. Returning false, as happens whenever drawing is off,
     * leaves the event unconsumed by the overlay.
     */
    private boolean onDrawTouch(View v, MotionEvent event) {
        if (!this.drawing) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //transform screen points to lat-lng.
                LatLng point = this.map.getProjection().fromScreenLocation(
                        new Point(
                                (int) event.getX(),
                                (int) event.getY()
                        )
                );

                this.points.add(point);
                this.redrawCurrentPolygon();


                return true;
            case MotionEvent.ACTION_UP:
                v.performClick();
                return true;
            default:
                return false;

        }
    }

    private static void noOp(View v) {}
    /**
     * One card acts as Draw outside draw mode and as Clear inside it; Clear wipes only the current
     * shape and leaves draw mode on.
     */
    private void onClearOrDrawClick(View v) {
        // Nothing is drawn before the map has loaded.
        if (this.map == null) return;
        if (this.drawing) this.clearDrawing();
        else this.toggleDrawMode();
    }

    /**
     * Saves only when a key came with the intent, then leaves draw mode. With fewer than three
     * points saveCurrentZone stores nothing, and the drawn points stay in the list.
     */
    private void onDoneClick(View v) {
        if (!this.prefKey.equals("")) this.saveCurrentZone();
        if (this.drawing) this.toggleDrawMode();
    }

    /**
     * Sets the type for the next shape, highlights its card and dims the other; a shape already on
     * screen keeps its colors.
     */
    private void selectPickup(CardView pickupCard, CardView dropoffCard, View v) {
        this.zoneType = "pickup";
        pickupCard.setCardBackgroundColor(
            ContextCompat.getColor(this, ColorIds.selected)
        );
        dropoffCard.setCardBackgroundColor(
            ContextCompat.getColor(this, ColorIds.unselected)
        );
    }

    private void selectDropoff(CardView pickupCard, CardView dropoffCard, View v) {
        this.zoneType = "dropoff";
        pickupCard.setCardBackgroundColor(
            ContextCompat.getColor(this, ColorIds.unselected)
        );
        dropoffCard.setCardBackgroundColor(
            ContextCompat.getColor(this, ColorIds.selected)
        );
    }

    /**
     * Flips pickup visibility, shows the new state on the status card, and redraws so pickup zones
     * appear or vanish.
     */
    private void togglePickup(CardView statusCard, View v) {
        this.pickupEnabled = !this.pickupEnabled;
        if (this.pickupEnabled) {
            statusCard.setCardBackgroundColor(
                ContextCompat.getColor(this, ColorIds.selected)
            );
        } else {
            statusCard.setCardBackgroundColor(
                ContextCompat.getColor(this, ColorIds.unselected)
            );
        }

        this.refreshZones();
    }

    /**
     * Same as togglePickup, for dropoff zones.
     */
    private void toggleDropoff(CardView statusCard, View v) {
        this.dropoffEnabled = !this.dropoffEnabled;
        if (this.dropoffEnabled) {
            statusCard.setCardBackgroundColor(
                ContextCompat.getColor(this, ColorIds.selected)
            );
        } else {
            statusCard.setCardBackgroundColor(
                ContextCompat.getColor(this, ColorIds.unselected)
            );
        }


        this.refreshZones();
    }

    /**
     * Redraws all of the saved zones on the map
     * and keeps the list of zones up to date.
     * Before the map has loaded it does nothing; onMapReady draws them.
     */
    private void refreshZones() {
        if (this.map == null) return;

        //clear the map
        this.map.clear();

        //load the zones saved for this key
        List<GeofenceData> localZones = this.zoneStore.queryGeofences(this.prefKey, "all");
        if (localZones.isEmpty()) return;
        for (GeofenceData data: localZones) {
            List<LatLng> zonePoints = data.getPoints();
            // A zone with no points is not drawn and gets no setPolygon call, but it still goes
            // into zones below.
            if (zonePoints.isEmpty()) continue;

            String zoneType = data.getType();
            String serviceType = data.getServiceType();

            Polygon polygon;

            // These defaults apply to any type other than pickup and dropoff: pickup colors,
            // always shown.
            int fillColor = 1426128640;
            int strokeColor = Color.BLACK;
            boolean showPoly = true;

            //poly Calc
            switch (zoneType) {
                case "pickup":
                    fillColor = 1426128640;
                    strokeColor = Color.BLACK;
                    showPoly = this.pickupEnabled;
                    break;
                case "dropoff":
                    fillColor = 1426063615;
                    strokeColor = Color.RED;
                    showPoly = this.dropoffEnabled;
                    break;
            }

            PolygonOptions options = new PolygonOptions()
                    .addAll(zonePoints)
                    .fillColor(fillColor)
                    .strokeColor(strokeColor)
                    .strokeWidth(5);


            // Hidden zones get a null polygon, so taps cannot select them. Shown ones are made
            // clickable so the polygon click listener fires for them.
            if (showPoly) {
                polygon = this.map.addPolygon(options);
                polygon.setClickable(true);
                data.setPolygon(polygon);
            } else data.setPolygon(null);

        }

        // Refills the same list object with the freshly loaded zones, replacing any entries added
        // since the last refresh.
        this.zones.clear();
        this.zones.addAll(localZones);
    }

    /**
     * Removes the polygon being drawn
     * and its points
     */
    private void clearDrawing() {
        // Removing the shape and nulling both references makes the next touch create a fresh
        // polygon in redrawCurrentPolygon.
        if (this.currentPolygon != null) this.currentPolygon.remove();
        this.points.clear();
        this.currentPolygon = null;
        this.polygonOptions = null;
    }

    /**
     * Self explanatory method,
     * shoves the coordinates
     * into the database if the
     * collection is
     * larger than two
     * polygon points
     */
    private void saveCurrentZone() {
        // Three points are the fewest that enclose an area, so a two-point drawing saves nothing.
        // A saved shape is stored under zoneType and prefKey, and a copy of its points is added to
        // zones. The map is then redrawn from the store and the drawing cleared for the next
        // shape.
        if (this.points.size() > 2) {
            this.zoneStore.saveGeofences(this.points, this.zoneType, this.prefKey);

            GeofenceData zone = new GeofenceData(new ArrayList<>(this.points), this.zoneType, this.prefKey);
            this.zones.add(zone);

            this.refreshZones();
            this.clearDrawing();
        }
    }


    /**
     * Once again, this method serves a very
     * simple purpose, to set up the top actionbar
     * to match the theme
     */
    private void setupActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {

            //set up the actionbar toolbar
            actionBar.setTitle("Set Zones");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));

            //this code is used to set the actionbar title color
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(
                    new ForegroundColorSpan(getResources().getColor(ColorIds.actionBarText, null)),
                    0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );

            actionBar.setTitle(s);

            Drawable arrow = ResourcesCompat.getDrawable(
                    getResources(),
                    DrawableIds.backArrow,
                    null
            );

            if (arrow != null) {
                arrow.setColorFilter(
                        getResources().getColor(ColorIds.actionBarText, null),
                        PorterDuff.Mode.SRC_ATOP
                );
                this.getSupportActionBar().setHomeAsUpIndicator(arrow);
            }
        }
    }

    /**
     * Errors from the window calls are caught and ignored, so onCreate continues with the action
     * bar.
     */
    private void setupStatusBar() {
        try {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        } catch (Exception e) {
        }
    }


    /**
     * map is non-null here: drawing turns on only through onClearOrDrawClick, which returns while
     * map is null, and onDoneClick only turns it off. In draw mode scroll, zoom and rotate are
     * disabled so finger moves draw instead of panning. Tilt stays off in both states, as in
     * onMapReady.
     */
    private void toggleDrawMode() {
        this.drawing = !this.drawing;

        if (this.drawing) {
            this.drawControls.setVisibility(View.VISIBLE);
            this.drawToggleLabel.setText("Clear");
            this.doneLabel.setText("Done");
        } else {
            this.drawControls.setVisibility(View.GONE);
            this.drawToggleLabel.setText("Draw");
        }

        //disable the map controls while drawing
        if (!this.drawing) {
            UiSettings settings = this.map.getUiSettings();
            settings.setScrollGesturesEnabled(true);
            settings.setZoomGesturesEnabled(true);
            settings.setRotateGesturesEnabled(true);
            settings.setTiltGesturesEnabled(false);
        } else {
            UiSettings settings = this.map.getUiSettings();
            settings.setScrollGesturesEnabled(false);
            settings.setZoomGesturesEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setTiltGesturesEnabled(false);
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityGeoFenceMap);

        this.setupStatusBar();
        this.setupActionBar();

        // Created before getMapAsync, whose callback runs refreshZones with both.
        this.zoneStore = new GeofenceDatabase(this);
        this.zones = new ArrayList<>();

        this.drawToggleLabel = this.findViewById(ResourceIds.drawToggleLabel);
        this.doneLabel = this.findViewById(ResourceIds.doneLabel);

        CardView optionsCard = this.findViewById(ResourceIds.optionsCard);
        // A click listener makes the options card clickable, so taps on it are consumed by the
        // card.
        optionsCard.setOnClickListener(GeoFenceMapRadius::noOp);


        this.mapView = this.findViewById(ResourceIds.mapView);
        // MapView needs the activity's lifecycle calls forwarded to it: onCreate here, and
        // onResume, onPause and onDestroy below.
        this.mapView.onCreate(savedInstanceState);

        MapTouchOverlay touchOverlay = this.findViewById(ResourceIds.mapTouchOverlay);
        this.mapView.getMapAsync(this::onMapReady);

        //the overlay intercepts the touch events
        //so that zones can be drawn on the map
        touchOverlay.setOnTouchListener(this::onDrawTouch);

        //read the key of the zones to show from the extras
        Intent incomingIntent = this.getIntent();
        Bundle extras = incomingIntent.getExtras();


        if (extras != null) {
            // Left empty when no extras arrive, which keeps onDoneClick from saving.
            this.prefKey = extras.getString("shared_pref");
        }


        //these will be the control card buttons
        CardView clearOrDrawControl = this.findViewById(ResourceIds.drawToggleCard);
        clearOrDrawControl.setOnClickListener(this::onClearOrDrawClick);


        // The Done card; toggleDrawMode shows it only while drawing.
        this.drawControls = this.findViewById(ResourceIds.doneCard);

        this.drawControls.setOnClickListener(this::onDoneClick);


        //get both pickup and dropoff cards so that we can control
        //the selected view
        CardView pickupZoneCard = this.findViewById(ResourceIds.pickupZoneCard);
        CardView dropoffZoneCard = this.findViewById(ResourceIds.dropoffZoneCard);

        // Each handler captures both cards so it can recolor the pair.
        pickupZoneCard.setOnClickListener(v -> this.selectPickup(pickupZoneCard, dropoffZoneCard, v));
        dropoffZoneCard.setOnClickListener(v -> this.selectDropoff(pickupZoneCard, dropoffZoneCard, v));

        CardView pickupZoneStatus = this.findViewById(ResourceIds.pickupZoneStatus);
        pickupZoneStatus.setOnClickListener((v) -> this.togglePickup(pickupZoneStatus, v));

        CardView dropoffZoneStatus = this.findViewById(ResourceIds.dropoffZoneStatus);
        dropoffZoneStatus.setOnClickListener((v) -> this.toggleDropoff(dropoffZoneStatus, v));

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    protected void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        this.mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
