/*
 * Persists geofences in one SQLite table, storing each vertex list as JSON array text of
 * latitude/longitude objects. saveGeofences inserts a row, deleteGeofence removes rows by matching
 * the same serialized text plus type, and queryGeofences reads rows back and parses the JSON into
 * GeofenceData objects without a polygon. Deletion matches only when the points serialize to
 * exactly the stored string, so both writers must keep the same key order. Each of the three data
 * methods opens the database and closes it before returning.
 */
package geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceDatabase extends SQLiteOpenHelper {

    public GeofenceDatabase(Context context) {
        // Schema version 1; raising it triggers onUpgrade, which drops the table and every stored
        // geofence.
        super(context, "GEO_FENCE_DB", null ,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE geofences(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "points TEXT," +
                "type TEXT," +
                "service_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS geofences");
        onCreate(db);
    }

    public void saveGeofences(List<LatLng> points, String type, String serviceType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        JSONArray jsonPoints = new JSONArray();
        // A point whose put throws, such as one with a NaN coordinate, is skipped without notice,
        // so the stored array can be shorter than the input.
        for (LatLng point : points) {
            try {
                JSONObject jsonPoint = new JSONObject();
                jsonPoint.put("latitude", point.latitude);
                jsonPoint.put("longitude", point.longitude);
                jsonPoints.put(jsonPoint);
            } catch (JSONException ignored) {
            }
        }

        // Stored as text such as [{"latitude":1.5,"longitude":2.5}].
        values.put("points", jsonPoints.toString());
        values.put("type", type);
        values.put("service_type", serviceType);

        db.insert("geofences", null, values);
        db.close();
    }

    public void deleteGeofence(GeofenceData geofence) {
        SQLiteDatabase db = this.getWritableDatabase();

        JSONArray jsonPoints = new JSONArray();
        // Built exactly as in saveGeofences, because the WHERE clause compares this text with the
        // stored string character for character.
        for (LatLng point : geofence.getPoints()) {
            try {
                JSONObject jsonPoint = new JSONObject();
                jsonPoint.put("latitude", point.latitude);
                jsonPoint.put("longitude", point.longitude);
                jsonPoints.put(jsonPoint);
            } catch (JSONException ignored) {
            }
        }

        String deleteQuery = "DELETE FROM geofences WHERE points=? AND type=?";
        // service_type is not part of the match, so rows with equal points and type are deleted
        // under every service type.
        db.execSQL(deleteQuery, new String[]{jsonPoints.toString(), geofence.getType()});
        db.close();
    }

    public List<GeofenceData> queryGeofences(String serviceType, String type) {
        List<GeofenceData> geofences = new ArrayList<>();

        // Adjust the query based on type
        String[] selectionArgs;
        String sql;

        // Matching is case-insensitive, so "ALL" or "All" also return every type for the service
        // type.
        if ("all".equalsIgnoreCase(type)) {
            sql = "SELECT * FROM geofences WHERE service_type=?";
            selectionArgs = new String[]{serviceType};
        } else {
            sql = "SELECT * FROM geofences WHERE service_type=? AND type=?";
            selectionArgs = new String[]{serviceType, type};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                String pointsString = cursor.getString(cursor.getColumnIndexOrThrow("points"));
                String geofenceType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String geofenceServiceType = cursor.getString(cursor.getColumnIndexOrThrow("service_type"));

                List<LatLng> points = new ArrayList<>();
                // Malformed JSON keeps the row, with only the points parsed before the error,
                // possibly none.
                try {
                    JSONArray jsonPoints = new JSONArray(pointsString);
                    for (int i = 0; i < jsonPoints.length(); i++) {
                        JSONObject jsonPoint = jsonPoints.getJSONObject(i);
                        double latitude = jsonPoint.getDouble("latitude");
                        double longitude = jsonPoint.getDouble("longitude");
                        points.add(new LatLng(latitude, longitude));
                    }
                } catch (JSONException ignored) {
                }

                // Polygon is left null; callers attach it later with setPolygon.
                GeofenceData geofence = new GeofenceData(points, geofenceType, geofenceServiceType);
                geofences.add(geofence);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return geofences;
    }

}
