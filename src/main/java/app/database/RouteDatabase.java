/*
 * Records GPS route points in SQLite, with one table per ride provider plus a default "routes"
 * table, and reads them back as LatLng lists. Every public method goes through isReady, which
 * opens the shared writable handle once and creates any missing tables on each call; tableFor maps
 * a provider string to its table. Points are stored as text and parsed back with
 * Double.parseDouble, and a row that fails to parse is skipped rather than failing the read.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RouteDatabase extends SQLiteOpenHelper {

    /**
     * Opened lazily by isReady and reused by every later call.
     */
    SQLiteDatabase database;

    public RouteDatabase(Context context) {
        // onUpgrade does nothing, so moving to version 2 keeps existing tables; isReady adds any
        // that are missing on first use.
        super(context, "DB_GPS_DATA", null, 2);
    }

    private void createTables(SQLiteDatabase database) {
        // Table creation is skipped while the handle is closed or locked by any thread. Because
        // isReady calls this on every use, a skipped creation is retried on the next call.
        if (!database.isOpen() || database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()) return;

        // hasTable is checked first even though the statement already has IF NOT EXISTS; all seven
        // tables share the same four-column layout.
        if (!hasTable(database, "routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
        if (!hasTable(database, "uber_routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS uber_routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
        if (!hasTable(database, "lyft_routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS lyft_routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
        if (!hasTable(database, "didi_routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS didi_routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
        if (!hasTable(database, "zoomy_routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS zoomy_routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
        if (!hasTable(database, "gh_routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS gh_routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
        if (!hasTable(database, "ola_routes")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS ola_routes("
                    + "idx INTEGER PRIMARY KEY,"
                    + "location TEXT,"
                    + "lat TEXT,"
                    + "long TEXT"
                    + ")");
        }
    }

    // Each provider keeps its points in its own table; anything else uses "routes".
    private String tableFor(String provider) {
        // Matching is exact and case-sensitive: "Uber" falls to the default "routes" table, and a
        // null provider throws NullPointerException from the switch.
        switch (provider) {
            case "uber":
                return "uber_routes";
            case "lyft":
                return "lyft_routes";
            case "didi":
                return "didi_routes";
            case "zoomy":
                return "zoomy_routes";
            case "grubhub":
                return "gh_routes";
            case "ola":
                return "ola_routes";
            default:
                return "routes";
        }
    }

    private boolean hasTable(SQLiteDatabase database, String tableName) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=? LIMIT 1", new String[]{tableName});
            // Any failure in the lookup counts as the table being absent, which leads createTables
            // to issue its CREATE TABLE IF NOT EXISTS.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void clearRoute(String type) {
        if (!isReady()) return;
        // The table name comes only from tableFor's fixed set, so the concatenated statement
        // always names one of the seven tables.
        database.execSQL("delete from " + tableFor(type));
    }

    // With a positive limit only the newest points are returned, newest first.
    public ArrayList getRoute(String type, int pointLimit) {
        ArrayList route = new ArrayList();
        if (!(isReady() && database.isOpen())) return route;

        String sql = "SELECT lat, long FROM " + tableFor(type) + " ORDER BY idx ASC";
        // Example: pointLimit 3 on ten points returns idx 10, 9, 8 in that order; 0 or a negative
        // limit returns all points, oldest first.
        if (pointLimit > 0) sql = "SELECT lat, long FROM " + tableFor(type) + " ORDER BY idx DESC LIMIT " + pointLimit;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                int lat = cursor.getColumnIndex("lat");
                int lng = cursor.getColumnIndex("long");

                while (cursor.moveToNext()) {
                    try {
                        String currLat = cursor.getString(lat);
                        String currLng = cursor.getString(lng);

                        // A null column becomes a NullPointerException and text like "null" a
                        // NumberFormatException; either way only this point is dropped.
                        LatLng point = new LatLng(Double.parseDouble(currLat), Double.parseDouble(currLng));
                        route.add(point);
                    } catch (OutOfMemoryError | Exception ignored) {
                    }
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }

        return route;
    }

    public ArrayList getFirstRoutePoint() {
        ArrayList firstRoutePoint = new ArrayList();
        if (!(isReady() && database.isOpen())) return firstRoutePoint;
        try {
            // Reads only the default "routes" table regardless of provider; the list holds at most
            // one point.
            Cursor cursor = database.rawQuery("SELECT lat, long FROM routes ORDER BY idx ASC LIMIT 1", null);
            if (cursor != null) {
                int lat = cursor.getColumnIndex("lat");
                int lng = cursor.getColumnIndex("long");

                while (cursor.moveToNext()) {
                    try {
                        String currLat = cursor.getString(lat);
                        String currLng = cursor.getString(lng);
                        LatLng ll = new LatLng(Double.parseDouble(currLat), Double.parseDouble(currLng));
                        firstRoutePoint.add(ll);
                    } catch (OutOfMemoryError | Exception ignored) {
                    }
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return firstRoutePoint;
    }

    public ArrayList getLastRoutePoint() {
        ArrayList lastRoutePoint = new ArrayList();
        if (!(isReady() && database.isOpen())) return lastRoutePoint;
        try {
            // SQLite fills the bare lat and long columns from the row holding MAX(idx). On an
            // empty table the single result row has null values, parsing throws, and an empty list
            // is returned.
            Cursor cursor = database.rawQuery("SELECT MAX(idx), lat, long FROM routes", null);
            if (cursor != null) {
                int lat = cursor.getColumnIndex("lat");
                int lng = cursor.getColumnIndex("long");

                while (cursor.moveToNext()) {
                    try {
                        String currLat = cursor.getString(lat);
                        String currLng = cursor.getString(lng);
                        LatLng ll = new LatLng(Double.parseDouble(currLat), Double.parseDouble(currLng));
                        lastRoutePoint.add(ll);
                    } catch (OutOfMemoryError | Exception ignored) {
                    }
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return lastRoutePoint;
    }

    /**
     * lat goes to column "lat" and lng to column "long", which getRoute reads back as the
     * longitude. location stores the LatLng's string form.
     */
    public void saveRoutePoint(String type, LatLng latLng, Double lat, Double lng) {
        if (!isReady()) return;
        ContentValues cv = new ContentValues();
        // String.valueOf on a null Double stores the text "null", which getRoute later fails to
        // parse and skips.
        cv.put("location", String.valueOf(latLng));
        cv.put("lat", String.valueOf(lat));
        cv.put("long", String.valueOf(lng));
        // The provider string picks the table, so the same point saved with "uber" lands in
        // uber_routes and not in routes.
        database.insert(tableFor(type), null, cv);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isReady() {
        // getWritableDatabase throws rather than returning null when it cannot open, so once it
        // succeeds this returns true.
        if (database == null) database = getWritableDatabase();
        createTables(database);
        return database != null;
    }
}
