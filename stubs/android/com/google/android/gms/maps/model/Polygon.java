// Stand-in for Google Maps' Polygon: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A polygon shown on a map. Its outline can be replaced, and remove takes it off the map. Two
 * polygons are equal only when they are the same shape on the map.
 */
public final class Polygon {
    private final Collection<? super Polygon> shownIn;
    private final Runnable redraw;
    private List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean clickable;

    /** shownIn is the map's collection of shapes, and redraw repaints the map after a change. */
    public Polygon(PolygonOptions options, Collection<? super Polygon> shownIn, Runnable redraw) {
        this.shownIn = shownIn;
        this.redraw = redraw;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        redraw.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        shownIn.remove(this);
        redraw.run();
    }
}
