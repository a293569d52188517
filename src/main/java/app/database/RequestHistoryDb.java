package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one row per request in request_history. The handle from getDatabase is cached and reused
 * by every method.
 */
public class RequestHistoryDb extends SQLiteOpenHelper {
    private static final int DB_VERSION = 7;
    final String databaseLabel = "SAMPLEAPP_REQUEST_HISTORY_DATABASE";

    private SQLiteDatabase database;

    public RequestHistoryDb(Context context) {
        super(context, "DB_REQUEST_HISTORY", null, DB_VERSION);
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still lists the table's column names. A missing
     * table raises SQLiteException, which is reported as "column absent".
     */
    private static boolean columnExists(SQLiteDatabase db, String column) {
        try (Cursor c = db.rawQuery("SELECT * FROM request_history LIMIT 0", null)) {
            return c.getColumnIndex(column) != -1;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Opened lazily on first use and kept open afterwards. This first call may run onCreate or
     * onUpgrade.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     * Month/day/year with a 12-hour clock and an AM/PM marker, formatted in the device locale.
     * Stored as TEXT, so these values do not sort chronologically.
     */
    private String currentTimestamp() {
        String pattern = "MM/dd/yyyy hh:mm aa";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Only the single row with the highest request_id is compared. Because request_id is TEXT,
     * "highest" is by text order. An empty table gives false. The store name is compared ignoring
     * case; the other three fields must match exactly, and a null column never matches.
     */
    public boolean isLastRequestMatching(String storeName, String offer, String address, String offerDistance) {
        boolean requestFound = false;
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM request_history ORDER BY request_id DESC LIMIT 1", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String lastStore = cursor.getString(cursor.getColumnIndexOrThrow("store_name"));
                String lastStoreAddress = cursor.getString(cursor.getColumnIndexOrThrow("store_address"));
                String lastOffer = cursor.getString(cursor.getColumnIndexOrThrow("offer"));
                String lastDistance = cursor.getString(cursor.getColumnIndexOrThrow("distance"));

                requestFound = storeName.equalsIgnoreCase(lastStore) && offer.equals(lastOffer) && address.equals(lastStoreAddress) && offerDistance.equals(lastDistance);
            }
            cursor.close();
        }
        return requestFound;
    }

    /**
     * Also resets date to the current time. request_id is written back with the same value. Every
     * row with that id is updated; if none has it, nothing changes.
     */
    public void updateRequestReason(String requestId, String reason) {
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("request_id", requestId);
            data.put("reason", reason);
            data.put("date", currentTimestamp());
            db.update("request_history", data, "request_id= ?", new String[]{requestId});
        }
    }

    /**
     * The argument order here (name, id) is the reverse of updateStoreAddress (id, value).
     */
    public void updateStoreName(String storeName, String requestId) {
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("store_name", storeName);
            db.update("request_history", data, "request_id= ?", new String[]{requestId});
        }
    }

    public void updateStoreAddress(String requestId, String value) {
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("store_address", value);
            db.update("request_history", data, "request_id= ?", new String[]{requestId});
        }
    }

    /**
     * onCreate and onUpgrade pass their own db. Calling getWritableDatabase from inside them would
     * re-enter the helper while it is opening. IF NOT EXISTS makes repeat calls harmless. Columns
     * added here must also get a matching ALTER in onUpgrade so that upgraded installs have them.
     */
    public void createTable(SQLiteDatabase db) {
        if (db == null) {
            db = getDatabase();
        }
        if (db != null && db.isOpen()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS request_history(" +
                    "IDX INTEGER PRIMARY KEY," +
                    "app TEXT," +
                    "type TEXT," +
                    "time TEXT," +
                    "rating TEXT," +
                    "surge TEXT," +
                    "reason TEXT," +
                    "date TEXT," +
                    "request_id TEXT," +
                    "distance TEXT," +
                    "store_name TEXT," +
                    "store_address TEXT," +
                    "trip_time TEXT," +
                    "offer TEXT," +
                    "trip_distance TEXT," +
                    "is_add_on TEXT," +
                    "is_radar_offer TEXT," +
                    "offer_uuid TEXT)");
        }
    }

    /**
     * Removes all rows but keeps the table and its schema.
     */
    public void clearRequests() {
        getDatabase().execSQL("delete from request_history");
    }

    // An empty offer UUID never counts as a match.
    public boolean requestExists(String requestId, String offerUUID) {
        boolean exists = false;
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            try (Cursor c = db.rawQuery(
                    "SELECT * FROM request_history WHERE request_id =? OR (offer_uuid =? AND offer_uuid != '')",
                    new String[]{requestId, offerUUID}
            )) {
                exists = c.getCount() > 0;
            }
        }
        return exists;
    }

    /**
     * Only drops the table. Later reads and writes fail until createTable runs again.
     */
    public void dropTable() {
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            db.execSQL("DROP TABLE IF EXISTS 'request_history'");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
        if (!columnExists(db, "trip_distance"))
            db.execSQL("ALTER TABLE request_history ADD COLUMN trip_distance TEXT DEFAULT 0");
        if (!columnExists(db, "is_add_on"))
            db.execSQL("ALTER TABLE request_history ADD COLUMN is_add_on TEXT DEFAULT 'false'");
        if (!columnExists(db, "is_radar_offer"))
            db.execSQL("ALTER TABLE request_history ADD COLUMN is_radar_offer TEXT DEFAULT 'false'");
        if (!columnExists(db, "offer_uuid"))
            db.execSQL("ALTER TABLE request_history ADD COLUMN offer_uuid TEXT DEFAULT ''");
    }

    /**
     * Picks the newest row by IDX for this app whose offer casts to a number above zero. A
     * non-numeric offer casts to 0 and is skipped. Returns an empty object when no row qualifies.
     * If a column lookup throws, the object keeps only the keys put before it.
     */
    public JSONObject getLatestOfferJson(String app) {
        SQLiteDatabase db = getDatabase();
        JSONObject json = new JSONObject();
        if (db != null && db.isOpen()) {
            try (Cursor c = db.rawQuery(
                    "SELECT * FROM request_history WHERE app = ? AND CAST(offer AS REAL) > 0 ORDER BY IDX DESC LIMIT 1",
                    new String[]{app}
            )) {
                if (c != null && c.moveToFirst()) {
                    try {
                        json.put("request_id", c.getString(c.getColumnIndexOrThrow("request_id")));
                        json.put("is_add_on", c.getString(c.getColumnIndexOrThrow("is_add_on")));
                        json.put("is_radar_offer", c.getString(c.getColumnIndexOrThrow("is_radar_offer")));
                        json.put("app", c.getString(c.getColumnIndexOrThrow("app")));
                        json.put("type", c.getString(c.getColumnIndexOrThrow("type")));
                        json.put("rating", c.getString(c.getColumnIndexOrThrow("rating")));
                        json.put("surge", c.getString(c.getColumnIndexOrThrow("surge")));
                        json.put("reason", c.getString(c.getColumnIndexOrThrow("reason")));
                        json.put("distance", c.getString(c.getColumnIndexOrThrow("distance")));
                        json.put("trip_distance", c.getString(c.getColumnIndexOrThrow("trip_distance")));
                        json.put("store_name", c.getString(c.getColumnIndexOrThrow("store_name")));
                        json.put("store_address", c.getString(c.getColumnIndexOrThrow("store_address")));
                        json.put("time", c.getString(c.getColumnIndexOrThrow("time")));
                        json.put("trip_time", c.getString(c.getColumnIndexOrThrow("trip_time")));
                        json.put("offer", c.getString(c.getColumnIndexOrThrow("offer")));
                        json.put("date", c.getString(c.getColumnIndexOrThrow("date")));
                        json.put("offer_uuid", c.getString(c.getColumnIndexOrThrow("offer_uuid")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

    /**
     * Newest first. SQLite matches the identifier idx to IDX regardless of case. The keys carry a
     * key_ prefix except is_add_on and is_radar, and offer_uuid is not included.
     */
    public JSONArray getAllRequestsJson() {
        SQLiteDatabase db = getDatabase();
        JSONArray results = new JSONArray();

        if (db != null && db.isOpen()) {
            Cursor c = db.rawQuery("SELECT  * FROM request_history ORDER BY idx DESC", null);
            if (c != null) {
                while (c.moveToNext()) {
                    JSONObject json = new JSONObject();
                    // A row that fails to read is skipped.
                    try {
                        String index = c.getString(c.getColumnIndexOrThrow("request_id"));
                        String app = c.getString(c.getColumnIndexOrThrow("app"));
                        String type = c.getString(c.getColumnIndexOrThrow("type"));
                        String pickup = c.getString(c.getColumnIndexOrThrow("time"));
                        String rating = c.getString(c.getColumnIndexOrThrow("rating"));
                        String surge = c.getString(c.getColumnIndexOrThrow("surge"));
                        String reason = c.getString(c.getColumnIndexOrThrow("reason"));
                        String pickupDistance = c.getString(c.getColumnIndexOrThrow("distance"));
                        String tripDistance = c.getString(c.getColumnIndexOrThrow("trip_distance"));
                        String store = c.getString(c.getColumnIndexOrThrow("store_name"));
                        String storeAddress = c.getString(c.getColumnIndexOrThrow("store_address"));
                        String tripTime = c.getString(c.getColumnIndexOrThrow("trip_time"));

                        String date = c.getString(c.getColumnIndexOrThrow("date"));
                        String offer = c.getString(c.getColumnIndexOrThrow("offer"));
                        String isAddOn = c.getString(c.getColumnIndexOrThrow("is_add_on"));
                        String isRadarOffer = c.getString(c.getColumnIndexOrThrow("is_radar_offer"));

                        json.put("key_index", index);
                        json.put("key_app", app);
                        json.put("key_type", type);
                        json.put("key_pickup_time", pickup);
                        json.put("key_rating", rating);
                        json.put("key_surge", surge);
                        json.put("key_reason", reason);
                        json.put("key_pickup_distance", pickupDistance);
                        json.put("key_trip_distance", tripDistance);
                        json.put("key_store_name", store);
                        json.put("key_store_address", storeAddress);
                        json.put("key_trip_time", tripTime);
                        json.put("key_date", date);
                        json.put("key_offer", offer);
                        json.put("is_add_on", isAddOn);
                        json.put("is_radar", isRadarOffer);
                        results.put(json);
                    } catch (Exception e) {}
                }
                c.close();
            }
        }
        return results;
    }

    /**
     * orderId is stored as offer_uuid. The row is skipped if the request_id or a non-empty orderId
     * is already present. IDX is assigned by SQLite, and date is set at insert time.
     */
    public void insertRequest(
            String orderId,
            String requestId,
            String app,
            String type,
            String time,
            String rating,
            String surge,
            String reason,
            String distance,
            String tripDistance,
            String storeName,
            String storeAddress,
            String tripTime,
            String offer,
            String is_add_on,
            String is_radar_offer
    ) {
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            if (!requestExists(requestId, orderId)) {
                data.put("request_id", requestId);
                data.put("is_add_on", is_add_on);
                data.put("is_radar_offer", is_radar_offer);
                data.put("app", app);
                data.put("type", type);
                data.put("rating", rating);
                data.put("surge", surge);
                data.put("reason", reason);
                data.put("distance", distance);
                data.put("trip_distance", tripDistance);
                data.put("store_name", storeName);
                data.put("store_address", storeAddress);
                data.put("time", time);
                data.put("trip_time", tripTime);
                data.put("offer", offer);
                data.put("date", currentTimestamp());
                data.put("offer_uuid", orderId);
                db.insert("request_history", null, data);
            }
        }
    }
}
