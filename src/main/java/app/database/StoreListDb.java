package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tracking.AccountSync;

/**
 * Per-app store rules in store_list. Adds and deletes are also passed to an AccountSync instance.
 */
public class StoreListDb extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    final String databaseLabel = "SAMPLEAPP_STORE_LIST_DATABASE";

    final AccountSync accountSync = new AccountSync();

    private SQLiteDatabase database;

    public StoreListDb(Context context) {
        super(context, "DB_STORE_LIST", null, DB_VERSION);
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     * All three fields must match exactly, using SQLite's default case-sensitive text comparison.
     */
    private boolean storeExists(String storeName, String app, String storeAddress) {
        boolean exists = false;
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM store_list WHERE key_store_name =? AND key_app =? AND key_store_address =?",
                    new String[]{storeName, app, storeAddress});

            if (cursor != null) {
                exists = cursor.getCount() > 0;
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Flags are stored as the text "true" or "false". The int is matched against key_id; an
     * unknown id changes nothing.
     */
    public void setBlockAutoAccept(int storeId, boolean blocked) {
        SQLiteDatabase db = getDatabase();
        String blValue = blocked ? "true" : "false";
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("key_block_auto_accept", blValue);
            db.update("store_list", data, "key_id= ?", new String[]{String.valueOf(storeId)});
        }
    }

    public void setBlockAutoDecline(int storeId, boolean blocked) {
        SQLiteDatabase db = getDatabase();
        String blValue = blocked ? "true" : "false";
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("key_block_auto_decline", blValue);
            db.update("store_list", data, "key_id= ?", new String[]{String.valueOf(storeId)});
        }
    }

    /**
     * The first argument is the row's key_id, not the flag value.
     */
    public void setAutoDecline(int storeId, boolean autoDecline) {
        SQLiteDatabase db = getDatabase();
        String blValue = autoDecline ? "true" : "false";
        if (db != null && db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("key_auto_decline", blValue);
            db.update("store_list", data, "key_id= ?", new String[]{String.valueOf(storeId)});
        }
    }

    /**
     * The accountSync is told before the local delete and whatever its outcome. Only id selects the
     * local row; name, app and address go only to the accountSync. Returns true only if a row was
     * removed.
     */
    public boolean deleteStore(String storeName, String app, String address, int id) {
        SQLiteDatabase db = getDatabase();

        if (accountSync != null)
            accountSync.deleteStore(storeName, app, address);

        return db != null && db.isOpen()
                && db.delete("store_list", "key_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * If several rows match, the last one read wins. No match gives an empty object.
     */
    public JSONObject getStoreSettings(String storeName, String app, String storeAddress) {
        JSONObject data = new JSONObject();
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            Cursor c = database.rawQuery(
                    "SELECT * FROM store_list WHERE key_store_name =? AND key_app =? AND key_store_address =?",
                    new String[]{storeName, app, storeAddress}
            );
            if (c != null) {
                while (c.moveToNext()) {
                    try {
                        String blAutoAccept = c.getString(c.getColumnIndexOrThrow("key_block_auto_accept"));
                        String autoDecline = c.getString(c.getColumnIndexOrThrow("key_auto_decline"));
                        String blAutoDecline = c.getString(c.getColumnIndexOrThrow("key_block_auto_decline"));
                        data.put("block_auto_accept", blAutoAccept);
                        data.put("auto_decline", autoDecline);
                        data.put("block_auto_decline", blAutoDecline);
                    } catch (Exception ignored) {
                    }
                }
                c.close();
            }
        }
        return data;
    }

    /**
     * Sorted by store name. A failed column read stops the loop and returns the rows collected so
     * far. The cursor is closed either way.
     */
    public JSONArray getStoresForApp(String app) {
        SQLiteDatabase db = getDatabase();
        JSONArray results = new JSONArray();

        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM store_list WHERE key_app =? ORDER BY key_store_name ASC",
                    new String[]{app});
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        JSONObject data = new JSONObject();
                        String idx = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                        String storeName = cursor.getString(cursor.getColumnIndexOrThrow("key_store_name"));
                        String storeAddress = cursor.getString(cursor.getColumnIndexOrThrow("key_store_address"));
                        String blAutoAccept = cursor.getString(cursor.getColumnIndexOrThrow("key_block_auto_accept"));
                        String autoDecline = cursor.getString(cursor.getColumnIndexOrThrow("key_auto_decline"));
                        String blAutoDecline = cursor.getString(cursor.getColumnIndexOrThrow("key_block_auto_decline"));

                        data.put("idx", idx);
                        data.put("store", storeName);
                        data.put("store_address", storeAddress);
                        data.put("block_auto_accept", blAutoAccept);
                        data.put("auto_decline", autoDecline);
                        data.put("block_auto_decline", blAutoDecline);

                        results.put(data);
                    }
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * Schema for version 1. onUpgrade does nothing, so any schema change needs both a version bump
     * and migration code there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isOpen()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS store_list(" +
                    "key_id INTEGER PRIMARY KEY," +
                    "key_app TEXT," +
                    "key_store_name TEXT," +
                    "key_store_address TEXT," +
                    "key_auto_decline TEXT," +
                    "key_block_auto_accept TEXT," +
                    "key_block_auto_decline TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Duplicates by name, app and address are skipped silently and are not uploaded. Uploading
     * happens only for a newly inserted store, and only when uploadToAccount is true.
     */
    public void addStore(String storeName, String app, String address, String autoDecline, String blAutoAccept, String blAutoDecline, boolean uploadToAccount) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        if (db != null && db.isOpen()) {
            if (!storeExists(storeName, app, address)) {
                values.put("key_app", app);
                values.put("key_store_name", storeName);
                values.put("key_store_address", address);
                values.put("key_auto_decline", autoDecline);
                values.put("key_block_auto_accept", blAutoAccept);
                values.put("key_block_auto_decline", blAutoDecline);
                db.insert("store_list", null, values);

                if (accountSync != null && uploadToAccount)
                    accountSync.uploadStore(app, storeName, address);
            }
        }
    }
}
