// Stand-in for Google Maps' GoogleMap: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles. It keeps the markers, lines and polygons added to it and its camera, draws
 * them on the view that shows it (a MapView or a SupportMapFragment's view), pans when dragged
 * while scroll gestures are on, and reports a tap inside a clickable polygon to the polygon click
 * listener. getMarkers, getPolylines and getPolygons let tests read back what is drawn.
 */
public final class GoogleMap {

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private OnPolygonClickListener polygonClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;
    private View host;
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons, this::redraw);
        polygons.add(polygon);
        redraw();
        return polygon;
    }

    /** Removes every marker, line and polygon. The camera stays where it is. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera, width(), height(), density());
        redraw();
    }

    /** There is no animation: the camera goes straight to the new position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only the flag is stored here: no location dot is drawn and no permission is checked. The
     * real map throws SecurityException when the app lacks a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    /**
     * The callback runs once, on the main thread, after the view showing the map has first been
     * laid out; at once (posted) when that has already happened.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) mainHandler.post(this::notifyLoaded);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    void attach(View view) {
        host = view;
    }

    void onLaidOut() {
        if (!loaded && width() > 0 && height() > 0) {
            loaded = true;
            mainHandler.post(this::notifyLoaded);
        }
    }

    private void notifyLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    /**
     * Only one-finger drags are handled here, so pinch zoom, rotate and tilt never happen,
     * whatever UiSettings says. The real map supports those gestures.
     */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = host == null ? 8 : ViewConfiguration.get(host.getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) dragged = true;
                if (dragged && uiSettings.isScrollGesturesEnabled()) {
                    // The point under the finger stays under it: the centre moves the other way.
                    android.graphics.Point centre = new android.graphics.Point(
                            Math.round(width() / 2f - (event.getX() - lastX)),
                            Math.round(height() / 2f - (event.getY() - lastY)));
                    camera = new CameraPosition(getProjection().fromScreenLocation(centre),
                            camera.zoom, camera.tilt, camera.bearing);
                    redraw();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only polygons hear about a tap here; taps on markers, lines or the empty map
                // reach no listener, while the real map reports them.
                if (!dragged) onTap(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    /** The topmost clickable polygon under the tap, if any, goes to the polygon click listener. */
    private void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isClickable() && contains(projection, polygon.getPoints(), x, y)) {
                if (polygonClickListener != null) polygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
    }

    private static boolean contains(Projection projection, List<LatLng> outline, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            PointF a = projection.toScreen(outline.get(i));
            PointF b = projection.toScreen(outline.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside;
        }
        return inside;
    }

    /**
     * A flat colour stands in for tiles, and markers are plain circles. Tilt and bearing have no
     * effect on the drawing.
     */
    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : polygons) {
            Path path = path(projection, polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            stroke(canvas, paint, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
        }
        for (Polyline polyline : polylines) {
            stroke(canvas, paint, path(projection, polyline.getPoints(), false), polyline.getColor(), polyline.getWidth());
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            float hue = marker.getIcon() == null ? 0 : marker.getIcon().getHue();
            paint.setColor(Color.HSVToColor(new float[]{hue, 1, 0.9f}));
            PointF at = projection.toScreen(marker.getPosition());
            canvas.drawCircle(at.x, at.y, 8 * density(), paint);
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = projection.toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private static void stroke(Canvas canvas, Paint paint, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    private void redraw() {
        if (host != null) host.postInvalidate();
    }

    private int width() {
        return host == null ? 0 : host.getWidth();
    }

    private int height() {
        return host == null ? 0 : host.getHeight();
    }

    private float density() {
        return host == null ? 1 : host.getResources().getDisplayMetrics().density;
    }
}
