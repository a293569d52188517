/*
 * Stores events in a local SQLite table and reads them back filtered by weekday. Every public
 * method first calls ensureOpen, which opens the shared writable handle once and makes sure the
 * events table exists; the private helpers hasEvent and hasDuplicate rely on that having happened.
 * insertEvent adds a row only when no row has the same event_id and hasDuplicate finds no match.
 * getEvents scans all rows in event_date_sort order, keeps those whose event_date falls on the
 * requested weekday, today or later, and encodes each as a '~'-joined string.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.state.AppConfig;
import app.ui.DayAndLabelTranslator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Opened lazily by ensureOpen and kept for the object's lifetime; methods that query it
     * directly assume ensureOpen has already run.
     */
    SQLiteDatabase database;
    DayAndLabelTranslator translator;

    public EventDatabase(Context context) {
        // Version 2. onUpgrade only creates the table if it is missing, so existing rows survive
        // an upgrade.
        super(context, "DB_EVENTS", null, 2);
    }

    private void createTable(SQLiteDatabase database) {
        // A closed handle is skipped rather than written to.
        if (!database.isOpen()) return;
        database.execSQL("CREATE TABLE IF NOT EXISTS events("
                + "idx INTEGER PRIMARY KEY,"
                + "event_id TEXT,"
                + "event_name TEXT,"
                + "event_start_time TEXT,"
                + "event_stop_time TEXT,"
                + "event_date TEXT,"
                + "event_lat_lng TEXT,"
                + "event_gps_location TEXT,"
                + "event_venue_name TEXT,"
                + "event_date_sort TEXT,"
                + "event_logo_url TEXT"
                + ")");
    }

    private boolean hasEvent(String id) {
        ensureOpen();
        // Checks existence by event_id only; the row's other contents are not inspected.
        Cursor cursor = database.rawQuery("SELECT * FROM events WHERE event_id =?", new String[]{id});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    // An event on the same date at the same venue, coordinates or GPS location counts as a duplicate.
    private boolean hasDuplicate(String venueName, String gpsLocation, String date, String latLng) {
        boolean isDuplicate = false;
        // Uses database without calling ensureOpen, so it depends on the caller having opened it,
        // as insertEvent does.
        Cursor cursor = database.rawQuery("SELECT  * FROM events ORDER BY datetime(event_date_sort) ASC", null);
        if (cursor != null) {
            // Any exception during the scan, such as a null candidate argument, ends the scan and
            // returns the flag as it stood.
            try {
                while (cursor.moveToNext()) {
                    String currLatLng = cursor.getString(cursor.getColumnIndexOrThrow("event_lat_lng"));
                    String currGpsLocation = cursor.getString(cursor.getColumnIndexOrThrow("event_gps_location"));
                    String currVenueName = cursor.getString(cursor.getColumnIndexOrThrow("event_venue_name"));
                    String currDate = cursor.getString(cursor.getColumnIndexOrThrow("event_date_sort"));

                    // The candidate date is compared with event_date_sort, not event_date. The
                    // candidate's values come first, so a null column just does not match.
                    if (!date.equalsIgnoreCase(currDate)) continue;
                    if (!(venueName.equalsIgnoreCase(currVenueName) || latLng.equals(currLatLng) || gpsLocation.equalsIgnoreCase(currGpsLocation))) continue;

                    // The loop keeps scanning after a match; the flag only ever moves from false
                    // to true.
                    isDuplicate = true;
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return isDuplicate;
    }

    private void ensureOpen() {
        // CREATE TABLE IF NOT EXISTS runs on every call, so the table is recreated even if it was
        // dropped after the first open.
        if (database == null) database = getWritableDatabase();
        createTable(database);
    }

    public void clear() {
        ensureOpen();
        // Removes every row but keeps the table.
        database.execSQL("delete from events");
    }

    public int count() {
        ensureOpen();
        // Counts by loading every row into the cursor rather than with COUNT(*).
        Cursor cursor = database.rawQuery("SELECT  * FROM events", null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    // Returns today's and future events on the given weekday, each as a '~'-separated string.
    public ArrayList getEvents(String day, Context context) {
        ensureOpen();

        // This overwrites the shared AppConfig.language with the first locale's language name,
        // lowercased.
        AppConfig.language = context.getResources().getConfiguration().getLocales().get(0).getDisplayLanguage().toLowerCase();
        translator = new DayAndLabelTranslator();

        ArrayList events = new ArrayList();
        // Rows arrive in ascending event_date_sort order, and the returned list keeps that order.
        Cursor cursor = database.rawQuery("SELECT  * FROM events ORDER BY datetime(event_date_sort) ASC", null);
        if (cursor != null) {
            try {
                while (true) {
                    String id;
                    String name;
                    String startTime;
                    String stopTime;
                    String date;
                    String latLng;
                    String gpsLocation;
                    String venueName;
                    String logoUrl;
                    try {
                        // A cursor failure or a missing column ends the whole scan and returns
                        // what was collected so far, instead of skipping just that row.
                        if (!cursor.moveToNext()) break;
                        id = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
                        name = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
                        startTime = cursor.getString(cursor.getColumnIndexOrThrow("event_start_time"));
                        stopTime = cursor.getString(cursor.getColumnIndexOrThrow("event_stop_time"));
                        date = cursor.getString(cursor.getColumnIndexOrThrow("event_date"));
                        latLng = cursor.getString(cursor.getColumnIndexOrThrow("event_lat_lng"));
                        gpsLocation = cursor.getString(cursor.getColumnIndexOrThrow("event_gps_location"));
                        venueName = cursor.getString(cursor.getColumnIndexOrThrow("event_venue_name"));
                        logoUrl = cursor.getString(cursor.getColumnIndexOrThrow("event_logo_url"));
                    } catch (Exception e) {
                        break;
                    }

                    SimpleDateFormat dateFormat, dayFormat;
                    try {
                        // event_date must look like "Friday 03/15/24" (English, as the server
                        // sends it), or parse fails and the row is skipped.
                        dateFormat = new SimpleDateFormat("EEEE MM/dd/yy", Locale.US);
                        dayFormat = new SimpleDateFormat("EEEE", Locale.US);
                    } catch (Exception e) {
                        continue;
                    }

                    // Any parse failure in this block skips only the current row.
                    try {
                        // Formatting to dd/MM/yyyy and parsing back drops the time of day, so an
                        // event whose date is the current day compares equal to today and is kept.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        Date nowDate = new Date();

                        Date eventDate = dateFormat.parse(date);
                        if (eventDate == null) continue;
                        String parsedDay = dayFormat.format(eventDate);

                        String eventDateText = sdf.format(eventDate);
                        String todayText = sdf.format(nowDate);
                        Date eventDay = sdf.parse(eventDateText);
                        Date today = sdf.parse(todayText);

                        // day must be the full English weekday name with matching case, such as
                        // "Friday", because parsedDay is formatted in Locale.US.
                        if (!day.equals(parsedDay)) continue;
                        // Past days are skipped; today and later pass.
                        if (eventDay == null || !(eventDay.after(today) || eventDay.equals(today))) continue;
                        // Joins nine fields in this fixed order; a null column appears as the text
                        // "null".
                        String eventData = id
                                + "~" + name
                                + "~" + startTime
                                + "~" + stopTime
                                + "~" + date
                                + "~" + latLng
                                + "~" + gpsLocation
                                + "~" + venueName
                                + "~" + logoUrl;

                        try {
                            events.add(eventData);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable e) {
                // Closes the cursor before rethrowing an unexpected error so that it does not stay
                // open.
                cursor.close();
                throw e;
            }
            cursor.close();
            return events;
        }
        // null is returned only when rawQuery yields no cursor; an empty table gives an empty
        // list.
        return null;
    }

    public void insertEvent(String id, String name, String startTime, String stopTime, String date, String latLng, String gpsLocation, String venueName, String date_sort, String logoUrl) {
        ensureOpen();
        ContentValues cv = new ContentValues();
        // date_sort is what hasDuplicate compares against stored event_date_sort values. For
        // example, a row with the same date_sort and the same venue name in a different case is
        // rejected.
        if (!hasEvent(id) && !hasDuplicate(venueName, gpsLocation, date_sort, latLng)) {
            cv.put("event_id", id);
            cv.put("event_name", name);
            cv.put("event_start_time", startTime);
            cv.put("event_stop_time", stopTime);
            cv.put("event_date", date);
            cv.put("event_lat_lng", latLng);
            cv.put("event_gps_location", gpsLocation);
            cv.put("event_venue_name", venueName);
            cv.put("event_date_sort", date_sort);
            cv.put("event_logo_url", logoUrl);
            database.insert("events", null, cv);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creating only missing tables leaves version-1 data in place.
        createTable(db);
    }
}
