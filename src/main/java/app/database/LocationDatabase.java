/*
 * Keeps a set of unique address strings in SQLite and answers membership questions about them.
 * Each method opens a database handle, runs one statement or query, and closes the handle before
 * returning, so no connection state is kept between calls.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationDatabase extends SQLiteOpenHelper {

    public LocationDatabase(Context context) {
        super(context, "IC_LOCATIONS", null, 1);
    }

    public void saveLocation(String address) {
        SQLiteDatabase db = getWritableDatabase();
        // The UNIQUE constraint on address together with INSERT OR IGNORE makes saving an existing
        // address a no-op.
        db.execSQL("INSERT OR IGNORE INTO locations(address) VALUES (?)", new Object[]{address});
        db.close();
    }

    public void deleteLocation(String address) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an address that is not stored changes nothing.
        db.execSQL("DELETE FROM locations WHERE address=?", new Object[]{address});
        db.close();
    }

    public List<String> getAllLocations() {
        List<String> locations = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Rows come back in whatever order SQLite returns them, since no ORDER BY is given.
        Cursor cursor = db.rawQuery("SELECT * FROM locations", null);

        int index = cursor.getColumnIndex("address");
        // If the address column is missing, the method returns an empty list instead of reading by
        // index -1.
        if (index == -1) {
            cursor.close();
            db.close();
            return locations;
        }

        if (cursor.moveToFirst()) {
            do {
                String address = cursor.getString(index);
                locations.add(address);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return locations;
    }

    public boolean hasLocations() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM locations", null);
        boolean hasData = false;

        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            // Uses COUNT(*) so only one row is read; an empty table gives 0 and false.
            hasData = count > 0;
        }

        cursor.close();
        db.close();
        return hasData;
    }

    // True when exactly this address is stored.
    public boolean hasLocation(String address) {
        SQLiteDatabase db = getReadableDatabase();
        // An exact match under SQLite's default case-sensitive text comparison, unlike the
        // substring test in containsAddress.
        Cursor cursor = db.rawQuery("SELECT 1 FROM locations WHERE address=?", new String[]{address});
        boolean found = cursor.moveToFirst();
        cursor.close();
        db.close();
        return found;
    }

    // True when the given text contains any stored address.
    public boolean containsAddress(String address) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM locations", null);

        boolean found = false;
        int index = cursor.getColumnIndex("address");

        if (index == -1) {
            cursor.close();
            db.close();
            return false;
        }

        if (cursor.moveToFirst()) {
            do {
                String current = cursor.getString(index);
                // The substring test runs in the stored-inside-given direction: stored "abc"
                // matches given "xabcx", but not the reverse. An empty stored string matches every
                // input.
                if (address.contains(current)) {
                    found = true;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return found;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create = "CREATE TABLE locations(id INTEGER PRIMARY KEY AUTOINCREMENT,address TEXT UNIQUE)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every saved address is lost.
        db.execSQL("DROP TABLE IF EXISTS locations");
        onCreate(db);
    }
}
