/*
 * Keeps at most one saved card in a SQLite table whose text columns follow COLUMNS, and hands the
 * card back as one "~"-joined string. saveCard empties the table before it inserts, so
 * getCardData, which reads the newest row, only ever sees the last save, and clear empties the
 * table again. COLUMNS sets both the table's column order and the record's field order, so these
 * two always match.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the signed-in user's saved card: one record, read back as a "~"-separated string whose
 * fields are, in order, email, holder, last four digits, network, country, payment method id,
 * expiry month, funding, postal code and expiry year.
 */
public class PaymentDatabase extends SQLiteOpenHelper {

    static final String TABLE = "payment_methods";
    static final String[] COLUMNS = {"email", "holder", "last4", "network", "country", "payment_method_id",
            "exp_month", "funding", "postal_code", "exp_year"};

    public PaymentDatabase(Context context) {
        super(context, "PAYMENT_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The join gives "email TEXT, holder TEXT, ... exp_year", so the trailing " TEXT)" is what
        // types the last column.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the saved card, and the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The saved card as a "~"-separated record, or "" when there is none. */
    public String getCardData() {
        // Sorting by id descending with a limit of "1" returns only the newest row.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return "";
            }
            final StringBuilder record = new StringBuilder();
            for (int i = 0; i < COLUMNS.length; i++) {
                // No separator goes before the first field. A null column is appended as the text
                // "null".
                record.append(i == 0 ? "" : "~").append(cursor.getString(i));
            }
            return record.toString();
        }
    }

    /** Saves the user's card in place of any other: the values in the record's field order. */
    public void saveCard(String... fields) {
        final ContentValues values = new ContentValues();
        // fields must hold at least COLUMNS.length values in record order. With fewer,
        // ArrayIndexOutOfBoundsException is thrown before anything is written, and extra values
        // are ignored.
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], fields[i]);
        }
        final SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps the table at a single row.
        db.delete(TABLE, null, null);
        db.insert(TABLE, null, values);
    }

    /** Forgets the saved card, as when another account signs in. */
    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
