package app.map;

/** The marker that the app keeps for the map; AppConfig holds one. */
public class MapMarker {
}
