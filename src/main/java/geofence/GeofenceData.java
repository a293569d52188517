/*
 * Mutable holder for one geofence: the vertex list, type and service type are set by the
 * constructor, while the map Polygon is attached later through setPolygon and stays null until
 * then.
 */
package geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import com.google.android.gms.maps.model.Polygon;

public class GeofenceData {
    private List<LatLng> points;
    private String type;
    private Polygon polygon;
    private String serviceType;


    /**
     * The list reference is stored as given, so later changes the caller makes to it show through
     * getPoints.
     */
    public GeofenceData(List<LatLng> points, String type, String serviceType) {
        this.points = points;
        this.type = type;
        this.serviceType = serviceType;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getType() {
        return type;
    }

    public void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public String toString() {
        return "GeofenceData{" +
                "points=" + points +
                ", type='" + type + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", polygon=" + (polygon != null ? "Polygon exists" : "No polygon") +
                '}';
    }
}
