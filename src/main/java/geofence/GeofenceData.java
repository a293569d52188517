package geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import s7.k_2;

/**
 * Holds one geofence as stored. The constructor never sets polygon, so it stays null until
 * setPolygon is called, and toString reports only whether it exists.
 */
public class GeofenceData {
    private List<LatLng> points;
    private String type;
    private k_2 polygon;
    private String serviceType;


    public GeofenceData(List<LatLng> points, String type, String serviceType) {
        this.points = points;
        this.type = type;
        this.serviceType = serviceType;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public k_2 getPolygon() {
        return polygon;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getType() {
        return type;
    }

    public void setPolygon(k_2 polygon) {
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
