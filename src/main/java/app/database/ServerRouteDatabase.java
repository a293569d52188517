/*
 * Stores one row per recorded route in a local SQLite table and turns those rows into JSON day,
 * month and year totals, a JSON list for upload, tilde-joined strings and calendar markers. Every
 * column is TEXT, so each reader parses the numbers itself, and one unparseable value can drop a
 * whole summary or a single row, depending on where its try block sits. The shared database field
 * is set by ensureTable or by the public methods that call getReadableDatabase or
 * getWritableDatabase, and hasRoute and insertRoute read it only after ensureTable has run. Dates
 * are kept as MM/dd/yyyy strings, and the lookups match them by exact text, by character position
 * or by parsing, so writers must keep that format.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import com.applandeo.materialcalendarview.CalendarDay;

/**
 * SQLiteOpenHelper for the database file named in the constructor at schema version 5; the
 * class-level annotation silences unused warnings for every member.
 */
@SuppressWarnings("unused")
public class ServerRouteDatabase extends SQLiteOpenHelper {

    /**
     * Shared handle reused by every method. It starts null, ensureTable fills it once with a
     * writable database, and several public methods reassign it on each call.
     */
    SQLiteDatabase database;

    /**
     * Parses and formats the stored start_date text (MM/dd/yyyy). SimpleDateFormat keeps mutable
     * state, so these shared instances must be used from one thread at a time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    /**
     * Gives the abbreviated month name in the device locale, e.g. "Mar" on an English device.
     * getMonthTotals compares this text with its month argument, so callers must pass the same
     * locale's abbreviation.
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
    /**
     * Four-digit year text that getYearTotals and getMonthTotals compare with the caller's year
     * string.
     */
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

    /**
     * Running trip total filled by addTrips while getDaySummary walks its rows; getDaySummary
     * resets it to 0 first, so it only ever holds one day's count.
     */
    int tripCount = 0;

    /**
     * Raising the version number from 5 makes the platform call onUpgrade on the next open.
     */
    public ServerRouteDatabase(Context context) {
        super(context, "DB_SERVER_ROUTES", null, 5);
    }

    /**
     * Runs only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    /**
     * Only positive counts are added, so zero or negative ride values are ignored: calls with 3, 0
     * and -1 raise tripCount by 3.
     */
    private void addTrips(int tripsToAdd) {
        if (tripsToAdd > 0) tripCount += tripsToAdd;
    }

    /**
     * Re-runs the create-if-not-exists statement and keeps existing rows, so columns added to the
     * CREATE text are not applied to a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        createTable(sqLiteDatabase);
    }

    /**
     * Returns quietly on a closed handle. IF NOT EXISTS makes repeat calls harmless, which is why
     * ensureTable and clearRoutes can call it every time. idx is an INTEGER PRIMARY KEY, so SQLite
     * assigns it as the rowid in insert order, and the year and month totals read rows in that
     * order.
     */
    private void createTable(SQLiteDatabase db) {
        if (!db.isOpen()) return;
        // Apart from idx, every column is TEXT: identifiers, times, addresses, dates, and one
        // rides, miles and earnings column per service.
        db.execSQL("CREATE TABLE IF NOT EXISTS server_routes(idx INTEGER PRIMARY KEY," +
                "gps_id TEXT," +
                "file_name TEXT," +
                "total_miles TEXT," +
                "online_time TEXT," +
                "start_time TEXT," +
                "stop_time TEXT," +
                "start_address TEXT," +
                "stop_address TEXT," +
                "start_date TEXT," +
                "stop_date TEXT," +
                "time_on_trip TEXT," +
                "average_speed TEXT," +
                "top_speed TEXT," +
                "uber_rides TEXT," +
                "lyft_rides TEXT," +
                "zoomy_rides TEXT," +
                "grubhub_rides TEXT," +
                "didi_rides TEXT," +
                "ola_rides TEXT," +
                "uber_miles TEXT," +
                "lyft_miles TEXT," +
                "zoomy_miles TEXT," +
                "grubhub_miles TEXT," +
                "didi_miles TEXT," +
                "ola_miles TEXT," +
                "uber_earnings TEXT," +
                "lyft_earnings TEXT," +
                "grubhub_earnings TEXT," +
                "didi_earnings TEXT," +
                "ola_earnings TEXT," +
                "zoomy_earnings TEXT)");
    }

    /**
     * Any row with the given gps_id counts, with no unique constraint in the schema. insertRoute
     * calls this before inserting, which keeps gps_id unique only as long as every insert goes
     * through that method. The cursor is closed on both branches before returning.
     */
    private boolean hasRoute(String gpsId) {
        ensureTable();
        Cursor dataCursor = database.rawQuery("SELECT * FROM server_routes WHERE gps_id =?", new String[]{gpsId});
        if (dataCursor.getCount() > 0) {
            dataCursor.close();
            return true;
        } else {
            dataCursor.close();
            return false;
        }
    }

    /**
     * Totals every row whose start_date text equals shiftDate exactly. Rows come sorted by gps_id
     * text ascending, which decides which rows supply the start and end addresses. With no
     * matching rows, every key is still written with zero values and empty addresses. If any
     * column fails to parse, the empty catch skips all the puts and an empty object is returned.
     */
    public JSONObject getDailySummary(String shiftDate) {

        // Sets the shared database field before rawQuery uses it.
        ensureTable();

        // Membuat objek JSON baru
        JSONObject jsonObject = new JSONObject();

        // Query SQL untuk mendapatkan semua route untuk tanggal tertentu
        String query = "SELECT * FROM server_routes WHERE start_date = ? ORDER BY gps_id ASC";

        // Eksekusi query dan mendapatkan cursor
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(shiftDate)});

        // Memeriksa apakah cursor tidak null
        if (cursor != null) {
            // One try covers the whole loop and the puts, so a single bad row (null or non-numeric
            // text) discards the entire summary, not just that row.
            try {
                // Inisialisasi variabel untuk menyimpan data
                double totalDistance = 0.00;
                double totalUberDistance = 0.00;
                double totalLyftDistance = 0.00;
                double totalGrubHubDistance = 0.00;
                double totalDidiDistance = 0.00;
                double totalOlaDistance = 0.00;
                double totalZoomyDistance = 0.00;
                double totalUberEarnings = 0.00;
                double totalLyftEarnings = 0.00;
                double totalGrubHubEarnings = 0.00;
                double totalDidiEarnings = 0.00;
                double totalOlaEarnings = 0.00;
                double totalZoomyEarnings = 0.00;
                long totalMinutesOnline = 0;
                // An int, so each += of a parsed double is narrowed by the compound assignment:
                // adding 42.7 to 0 leaves 42.
                int totalAverageSpeed = 0;
                int topSpeed = 0;
                int totalUberTrips = 0;
                int totalLyftTrips = 0;
                int totalGrubHubTrips = 0;
                int totalDidiTrips = 0;
                int totalOlaTrips = 0;
                int totalZoomyTrips = 0;
                String startAddress = "";
                String endAddress = "";

                // Loop melalui hasil query
                while (cursor.moveToNext()) {
                    // Mengakumulasi nilai-nilai berdasarkan kolom-kolom dalam tabel
                    totalAverageSpeed += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("average_speed")));
                    // Parsed as an int, so a decimal value such as "55.5" throws
                    // NumberFormatException and ends in the empty catch.
                    int speedValue = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("top_speed")));
                    if (speedValue > topSpeed) topSpeed = speedValue;

                    // start_time and stop_time are treated as millisecond timestamps stored as
                    // text; the difference is divided by 60000 below.
                    long routeStartTime = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                    long routeEndTime = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("stop_time")));

                    long routeDurationMillis = routeEndTime - routeStartTime;
                    // Integer division truncates each route: 5,400,000 ms gives 90 minutes, and
                    // 119,999 ms gives 1 minute.
                    long routeDurationMinutes = routeDurationMillis / 60000; // Convert milliseconds to minutes
                    long routeHours = routeDurationMinutes / 60;
                    long routeMinutes = routeDurationMinutes % 60;

                    // Each route's minutes are truncated before summing, so the day total can be
                    // lower than the sum of the raw milliseconds.
                    totalMinutesOnline += routeDurationMinutes;
                    totalDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("total_miles")));
                    totalUberDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("uber_miles")));
                    totalLyftDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("lyft_miles")));
                    totalGrubHubDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("grubhub_miles")));
                    totalDidiDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("didi_miles")));
                    totalOlaDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("ola_miles")));
                    totalZoomyDistance += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("zoomy_miles")));
                    totalUberTrips += Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("uber_rides")));
                    totalLyftTrips += Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("lyft_rides")));
                    totalGrubHubTrips += Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("grubhub_rides")));
                    totalDidiTrips += Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("didi_rides")));
                    totalOlaTrips += Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("ola_rides")));
                    totalZoomyTrips += Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("zoomy_rides")));
                    totalUberEarnings += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("uber_earnings")));
                    totalLyftEarnings += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("lyft_earnings")));
                    totalGrubHubEarnings += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("grubhub_earnings")));
                    totalDidiEarnings += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("didi_earnings")));
                    totalOlaEarnings += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("ola_earnings")));
                    totalZoomyEarnings += Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("zoomy_earnings")));

                    // Set from the first row, the lowest gps_id in text order. If that column is
                    // null, the next row's equals call throws, and the summary falls into the
                    // empty catch.
                    if (startAddress.equals("")) {
                        startAddress = cursor.getString(cursor.getColumnIndexOrThrow("start_address"));
                    }

                    // Taken only on the last row, the highest gps_id, so the day's end address
                    // comes from the last route in that order.
                    if (cursor.isLast() && endAddress.equals("")) {
                        endAddress = cursor.getString(cursor.getColumnIndexOrThrow("stop_address"));
                    }

                }

                // Menghitung rata-rata
                int count = cursor.getCount();
                // The sum of the truncated per-row speeds is divided by the row count with integer
                // division: 42, 37 and 50 give 129 / 3 = 43. A sum of 0 or a count of 0 skips the
                // division and leaves the sum as it is.
                int averageSpeed = totalAverageSpeed;
                if (totalAverageSpeed > 0 && count > 0) averageSpeed = totalAverageSpeed / count;

                // Menambahkan data ke objek JSON
                jsonObject.put("start_address", startAddress);
                // Distances and earnings go out as doubles, trips and speeds as ints, and
                // minutes_online as a long.
                jsonObject.put("end_address", endAddress);
                jsonObject.put("average_speed", averageSpeed);
                jsonObject.put("minutes_online", totalMinutesOnline);
                jsonObject.put("top_speed", topSpeed);
                jsonObject.put("distance", totalDistance);
                jsonObject.put("earnings_uber", totalUberEarnings);
                jsonObject.put("earnings_lyft", totalLyftEarnings);
                jsonObject.put("earnings_grubhub", totalGrubHubEarnings);
                jsonObject.put("earnings_didi", totalDidiEarnings);
                jsonObject.put("earnings_ola", totalOlaEarnings);
                jsonObject.put("earnings_zoomy", totalZoomyEarnings);
                jsonObject.put("distance_uber", totalUberDistance);
                jsonObject.put("distance_lyft", totalLyftDistance);
                jsonObject.put("distance_grubhub", totalGrubHubDistance);
                jsonObject.put("distance_didi", totalDidiDistance);
                jsonObject.put("distance_ola", totalOlaDistance);
                jsonObject.put("distance_zoomy", totalZoomyDistance);
                jsonObject.put("trips_uber", totalUberTrips);
                jsonObject.put("trips_lyft", totalLyftTrips);
                jsonObject.put("trips_grubhub", totalGrubHubTrips);
                jsonObject.put("trips_didi", totalDidiTrips);
                jsonObject.put("trips_ola", totalOlaTrips);
                jsonObject.put("trips_zoomy", totalZoomyTrips);
            } catch (Exception e) {
            } finally {
                // Pastikan cursor ditutup
                cursor.close();
            }
        }

        // Returns an empty object when the cursor is null or any parse inside the try failed.
        return jsonObject;

    }

    /**
     * Reads every row and keeps in Java those whose start_date parses to a day on or after
     * lastPushDate. Stored values are copied as text under the camel-case keys below, so numbers
     * stay strings in the JSON.
     */
    public JSONArray getRoutesSince(String lastPushDate) {

        // Replaces the shared handle with the readable database; this method does not create the
        // table first.
        this.database = this.getReadableDatabase();
        JSONArray routesArray = new JSONArray();
        Cursor dataCursor = this.database.rawQuery("SELECT  * FROM server_routes ORDER BY date(start_date) ASC", null);

        if (dataCursor != null) {

            while (dataCursor.moveToNext()) {

                String gpsId = dataCursor.getString(dataCursor.getColumnIndexOrThrow("gps_id"));
                String fileName = dataCursor.getString(dataCursor.getColumnIndexOrThrow("file_name"));
                String totalMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("total_miles"));
                String onlineDuration = dataCursor.getString(dataCursor.getColumnIndexOrThrow("online_time"));
                String startTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_time"));
                String stopTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_time"));
                String startAddress = dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_address"));
                String stopAddress = dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_address"));
                String startDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_date"));
                String stopDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_date"));
                String averageSpeed = dataCursor.getString(dataCursor.getColumnIndexOrThrow("average_speed"));
                String topSpeed = dataCursor.getString(dataCursor.getColumnIndexOrThrow("top_speed"));

                String uberRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_rides"));
                String lyftRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_rides"));
                String zoomyRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_rides"));
                String grubhubRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_rides"));
                String didiRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_rides"));
                String olaRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_rides"));

                String uberMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_miles"));
                String lyftMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_miles"));
                String zoomyMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_miles"));
                String grubhubMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_miles"));
                String didiMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_miles"));
                String olaMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_miles"));

                String uberEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_earnings"));
                String lyftEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_earnings"));
                String grubhubEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_earnings"));
                String didiEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_earnings"));
                String olaEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_earnings"));
                String zoomyEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_earnings"));

                String elapsedTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("time_on_trip"));

                // These copies are swapped for reformatted text only if both dates parse. Each
                // parse happens before either assignment, so if one date fails to parse, both
                // dates stay in their stored form.
                String tempStartDate = startDate;
                String tempStopDate = stopDate;

                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    // A parsed MM/dd/yyyy value is midnight, and hh is the 12-hour field, so every
                    // reformatted date ends in "12:00:00" after a two-digit year, month and day.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yy-MM-dd hh:mm:ss", Locale.getDefault());

                    Date cDate = inputFormat.parse(tempStartDate);
                    Date pDate = inputFormat.parse(tempStopDate);

                    if (cDate != null) tempStartDate = outputFormat.format(cDate);
                    if (pDate != null) tempStopDate = outputFormat.format(pDate);
                } catch (Exception e) {
                    // Keep the unformatted dates
                }

                // Each row's filter has its own try, so an unparseable start_date skips only that
                // row. lastPushDate is parsed again for every row, so if it cannot be parsed,
                // every row is skipped and the array comes back empty.
                try {

                    Date currentPushDate = dateFormat.parse(startDate);
                    Date originalPushDate = dateFormat.parse(lastPushDate);

                    if (currentPushDate == null || originalPushDate == null) {
                        continue;
                    }

                    // Both dates are midnight of their day, so equals matches the same calendar
                    // day, and routes from the last push day are included again.
                    if (currentPushDate.after(originalPushDate) || currentPushDate.equals(originalPushDate)) {

                        // Keys differ from column names: gps_id becomes shiftID, grubhub columns
                        // use a gh prefix, and only the reformatted tempStartDate and tempStopDate
                        // are sent, without the raw dates.
                        JSONObject routeObject = new JSONObject();
                        routeObject.put("shiftID", gpsId);
                        routeObject.put("fileName", fileName);
                        routeObject.put("totalMiles", totalMiles);
                        routeObject.put("onlineTime", onlineDuration);
                        routeObject.put("startTime", startTime);
                        routeObject.put("stopTime", stopTime);
                        routeObject.put("timeOnTrip", elapsedTime);
                        routeObject.put("tempStartDate", tempStartDate);
                        routeObject.put("tempStopDate", tempStopDate);
                        routeObject.put("startAddress", startAddress);
                        routeObject.put("stopAddress", stopAddress);
                        routeObject.put("averageSpeed", averageSpeed);
                        routeObject.put("topSpeed", topSpeed);
                        routeObject.put("uberRides", uberRides);
                        routeObject.put("lyftRides", lyftRides);
                        routeObject.put("zoomyRides", zoomyRides);
                        routeObject.put("ghRides", grubhubRides);
                        routeObject.put("didiRides", didiRides);
                        routeObject.put("olaRides", olaRides);
                        routeObject.put("uberMiles", uberMiles);
                        routeObject.put("lyftMiles", lyftMiles);
                        routeObject.put("zoomyMiles", zoomyMiles);
                        routeObject.put("ghMiles", grubhubMiles);
                        routeObject.put("didiMiles", didiMiles);
                        routeObject.put("olaMiles", olaMiles);
                        routeObject.put("uberEarnings", uberEarnings);
                        routeObject.put("lyftEarnings", lyftEarnings);
                        routeObject.put("ghEarnings", grubhubEarnings);
                        routeObject.put("didiEarnings", didiEarnings);
                        routeObject.put("olaEarnings", olaEarnings);
                        routeObject.put("zoomyEarnings", zoomyEarnings);
                        routesArray.put(routeObject);

                    }

                } catch (Exception e) {
                }

            }

            // Closed after the loop; the per-row catch keeps parse errors from skipping this line.
            dataCursor.close();

        }

        return routesArray;

    }

    /**
     * Sums miles, route minutes and trips for rows whose start_date equals date exactly. hours,
     * hoursOnTrip and minutesOnTrip are always written as 0, and minutes carries the whole online
     * total. If any row throws, the puts never run and an empty object is returned.
     */
    public JSONObject getDaySummary(String date) {
        tripCount = 0;
        this.database = this.getReadableDatabase();
        String query = "SELECT * FROM server_routes WHERE start_date =?";
        Cursor dataCursor = database.rawQuery(query, new String[]{date});

        double totalDistanceMiles = 0.0;
        int totalMinutes = 0;

        JSONObject summaryObject = new JSONObject();

        try {

            if (dataCursor != null) {

                while (dataCursor.moveToNext()) {

                    String onlineTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("online_time"));
                    String timeOnTrip = dataCursor.getString(dataCursor.getColumnIndexOrThrow("time_on_trip"));

                    // Each rides column must hold integer text; null or decimal text aborts the
                    // whole summary through the outer catch.
                    int uberRides = Integer.parseInt(dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_rides")));
                    int lyftRides = Integer.parseInt(dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_rides")));
                    int olaRides = Integer.parseInt(dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_rides")));
                    int zoomyRides = Integer.parseInt(dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_rides")));
                    int didiRides = Integer.parseInt(dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_rides")));
                    int grubhubRides = Integer.parseInt(dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_rides")));

                    // addTrips accumulates into the shared tripCount field, which is reset at the
                    // top of this method and written out as tripsCompleted.
                    addTrips(uberRides);
                    addTrips(lyftRides);
                    addTrips(olaRides);
                    addTrips(zoomyRides);
                    addTrips(didiRides);
                    addTrips(grubhubRides);

                    // getDouble lets SQLite convert the TEXT column to a number, unlike the
                    // Double.parseDouble calls in getDailySummary.
                    double distanceMiles = dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("total_miles"));
                    totalDistanceMiles += distanceMiles;

                    long routeStartTime = Long.parseLong(dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_time")));
                    long routeEndTime = Long.parseLong(dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_time")));

                    long routeDurationMillis = routeEndTime - routeStartTime;
                    long routeDurationMinutes = routeDurationMillis / 60000; // Convert milliseconds to minutes

                    // totalMinutes is an int, so this compound assignment narrows the long
                    // per-route minutes.
                    totalMinutes += routeDurationMinutes;

                }

                // Written only once the cursor is non-null and every row has parsed.
                summaryObject.put("miles", totalDistanceMiles);
                summaryObject.put("hours", 0);
                summaryObject.put("minutes", totalMinutes);
                summaryObject.put("hoursOnTrip", 0);
                summaryObject.put("minutesOnTrip", 0);
                summaryObject.put("tripsCompleted", tripCount);

            }

        } catch (Exception e) {
        } finally {
            // The null check lets finally run even when rawQuery returned no cursor.
            if (dataCursor != null) dataCursor.close();
        }

        return summaryObject;
    }

    /**
     * Adds a row only when no row already has this gps_id; a duplicate id is dropped silently.
     * Every value is stored as given, but the summary methods later parse the numeric columns, so
     * callers must pass numeric text there. The earnings parameters list the services in a
     * different order from the rides and miles parameters, so match them by name.
     */
    public void insertRoute(String route_id, String fileName, String mileage, String onlineDuration, String startTime, String stopTime,
                            String startAddress, String stopAddress, String startDate, String stopDate, String timeOnTrip,
                            String averageSpeed, String topSpeed, String uberRides, String lyftRides, String zoomyRides, String grubhubRides, String didiRides, String olaRides,
                            String uberDistance, String lyftDistance, String zoomyDistance, String grubhubDistance, String didiDistance, String olaDistance,
                            String uberEarnings, String lyftEarnings, String grubhubEarnings, String didiEarnings, String olaEarnings, String zoomyEarnings) {

        // Sets the shared database field that hasRoute and the insert below both use.
        ensureTable();
        ContentValues values = new ContentValues();

        // This id is used for the duplicate check, while the column value below is written from
        // route_id.
        String routeID = String.valueOf(route_id);

        if (!hasRoute(routeID)) {

            values.put("gps_id", route_id);
            values.put("file_name", fileName);
            values.put("total_miles", mileage);
            values.put("online_time", onlineDuration);
            values.put("start_time", startTime);
            values.put("stop_time", stopTime);
            values.put("start_address", startAddress);
            values.put("stop_address", stopAddress);
            values.put("start_date", startDate);
            values.put("stop_date", stopDate);
            values.put("time_on_trip", timeOnTrip);
            values.put("average_speed", averageSpeed);
            values.put("top_speed", topSpeed);

            values.put("uber_rides", uberRides);
            values.put("lyft_rides", lyftRides);
            values.put("zoomy_rides", zoomyRides);
            values.put("grubhub_rides", grubhubRides);
            values.put("didi_rides", didiRides);
            values.put("ola_rides", olaRides);

            values.put("uber_miles", uberDistance);
            values.put("lyft_miles", lyftDistance);
            values.put("zoomy_miles", zoomyDistance);
            values.put("grubhub_miles", grubhubDistance);
            values.put("didi_miles", didiDistance);
            values.put("ola_miles", olaDistance);

            values.put("uber_earnings", uberEarnings);
            values.put("lyft_earnings", lyftEarnings);
            values.put("grubhub_earnings", grubhubEarnings);
            values.put("didi_earnings", didiEarnings);
            values.put("ola_earnings", olaEarnings);
            values.put("zoomy_earnings", zoomyEarnings);

            // The row id returned by insert, or -1 on failure, is not checked.
            this.database.insert("server_routes", null, values);

        }

    }

    /**
     * Opens a writable handle once and reuses it. It re-runs the CREATE on every call so that
     * methods calling this still find the table after dropTable has removed it.
     */
    public void ensureTable() {
        if (database == null) database = getWritableDatabase();
        createTable(database);
    }

    /**
     * Runs the lookup and delete on the handle from getReadableDatabase. Every row with the given
     * gps_id is removed, and a missing id does nothing.
     */
    public void deleteRoute(String routeId) {
        database = getReadableDatabase();
        if (hasRoute(routeId)) database.delete("server_routes", "gps_id=?", new String[]{routeId});
    }

    /**
     * Recreates the table first so the DELETE cannot fail after dropTable, then removes all rows
     * but keeps the schema. idx has no AUTOINCREMENT, so after an empty table, new rowids start
     * again at 1.
     */
    public void clearRoutes() {
        database = getWritableDatabase();
        createTable(database);
        database.execSQL("delete from server_routes");
    }

    /**
     * Removes the table and all its rows. ensureTable and clearRoutes recreate it, but methods
     * that only open the database (getRoutesSince, getDaySummary, the year and month totals,
     * deleteRoute) need one of those to have run first.
     */
    @SuppressWarnings("unused")
    public void dropTable() {
        database = getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS 'server_routes'");
    }

    /**
     * Scans every row, sorted by gps_id text descending (so "9" comes before "10"), and keeps
     * those whose start_date equals shiftDate exactly. Each kept row becomes one string of 31
     * fields joined by "~". Returns null only when the cursor is null, and an empty list when
     * nothing matches.
     */
    public ArrayList getRoutesForDate(String shiftDate) {
        ensureTable();
        String shiftID, fileName, totalMiles, onlineTime, startTime, stopTime,
                startAddress, stopAddress, startDate, stopDate, timeOnTrip,
                averageSpeed, topSpeed, uberRides, lyftRides, zoomyRides, grubhubRides, didiRides, olaRides,
                uberDistance, lyftDistance, zoomyDistance, grubhubDistance, didiDistance, olaDistance,
                uberEarnings, lyftEarnings, grubhubEarnings, didiEarnings, olaEarnings, zoomyEarnings;
        ArrayList<String> routeData = new ArrayList<>();
        Cursor dataCursor = database.rawQuery("SELECT  * FROM server_routes ORDER BY gps_id DESC", null);
        if (dataCursor == null) return null;
        try {
            while (dataCursor.moveToNext()) {
                shiftID = dataCursor.getString(dataCursor.getColumnIndexOrThrow("gps_id"));
                fileName = dataCursor.getString(dataCursor.getColumnIndexOrThrow("file_name"));
                totalMiles = dataCursor.getString(dataCursor.getColumnIndexOrThrow("total_miles"));
                onlineTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("online_time"));
                startTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_time"));
                stopTime = dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_time"));
                startAddress = dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_address"));
                stopAddress = dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_address"));
                startDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("start_date"));
                stopDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("stop_date"));
                averageSpeed = dataCursor.getString(dataCursor.getColumnIndexOrThrow("average_speed"));
                topSpeed = dataCursor.getString(dataCursor.getColumnIndexOrThrow("top_speed"));
                uberRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_rides"));
                lyftRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_rides"));
                zoomyRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_rides"));
                grubhubRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_rides"));
                didiRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_rides"));
                olaRides = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_rides"));
                uberDistance = dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_miles"));
                lyftDistance = dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_miles"));
                zoomyDistance = dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_miles"));
                grubhubDistance = dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_miles"));
                didiDistance = dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_miles"));
                olaDistance = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_miles"));
                uberEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("uber_earnings"));
                lyftEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("lyft_earnings"));
                grubhubEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("grubhub_earnings"));
                didiEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("didi_earnings"));
                olaEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ola_earnings"));
                zoomyEarnings = dataCursor.getString(dataCursor.getColumnIndexOrThrow("zoomy_earnings"));
                timeOnTrip = dataCursor.getString(dataCursor.getColumnIndexOrThrow("time_on_trip"));
                try {
                    // A null start_date throws here and is caught, which skips only that row.
                    if ((startDate.equals(shiftDate))) {
                        // Field order differs from the column order: time_on_trip follows stop
                        // time, then dates, addresses, speeds, six rides, six miles and six
                        // earnings. Null columns appear as the text "null", and a "~" inside an
                        // address would shift the positions of every later field when a consumer
                        // splits the string.
                        routeData.add(shiftID + "~"
                                + fileName + "~"
                                + totalMiles + "~"
                                + onlineTime + "~"
                                + startTime + "~"
                                + stopTime + "~"
                                + timeOnTrip + "~"
                                + startDate + "~"
                                + stopDate + "~"
                                + startAddress + "~"
                                + stopAddress + "~"
                                + averageSpeed + "~"
                                + topSpeed + "~"
                                + uberRides + "~"
                                + lyftRides + "~"
                                + zoomyRides + "~"
                                + grubhubRides + "~"
                                + didiRides + "~"
                                + olaRides + "~"
                                + uberDistance + "~"
                                + lyftDistance + "~"
                                + zoomyDistance + "~"
                                + grubhubDistance + "~"
                                + didiDistance + "~"
                                + olaDistance + "~"
                                + uberEarnings + "~"
                                + lyftEarnings + "~"
                                + grubhubEarnings + "~"
                                + didiEarnings + "~"
                                + olaEarnings + "~"
                                + zoomyEarnings
                        );
                    }
                } catch (Exception ignored) {
                }
            }
        } finally {
            dataCursor.close();
        }
        return routeData;
    }

    /**
     * Adds miles and online time for every row whose start_date parses to the given year, reading
     * rows in insert order. online_time is parsed as hours:minutes. Minutes over 59 carry one hour
     * and hours over 24 carry one day, each at most once per row. Example: a running total of 23 h
     * 50 m plus a row of "1:30" gives 24 h 80 m, then 25 h 20 m, then 1 day 1 h 20 m.
     */
    public JSONObject getYearTotals(String year) {
        database = this.getReadableDatabase();
        double totalDistanceMiles = 0.0;
        int totalHours = 0;
        int totalMinutes = 0;
        int totalDays = 0;

        JSONObject jsonObject = new JSONObject();

        Cursor cursor = database.rawQuery("SELECT * FROM server_routes ORDER BY idx ASC", null);

        if (cursor != null) {
            try {

                while (cursor.moveToNext()) {

                    String dateString = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));

                    try {

                        // An unparseable start_date lands in the per-row catch, which skips only
                        // that row.
                        Date date = dateFormat.parse(dateString);
                        if (date != null) {
                            String routeYear = yearFormat.format(date);
                            if (routeYear.equals(year)) {
                                String routeDuration = cursor.getString(cursor.getColumnIndexOrThrow("online_time"));

                                // Miles are added before online_time is split, so a row with
                                // malformed time text still counts its distance, even though the
                                // time parse then throws and its time is skipped.
                                double tempDistanceMiles = cursor.getDouble(cursor.getColumnIndexOrThrow("total_miles"));
                                totalDistanceMiles += tempDistanceMiles;

                                // online_time is stored as "hours:minutes"
                                String[] durationParts = routeDuration.split(":");
                                // Parts are trimmed here, so a value like " 2 : 30 " still parses;
                                // text without a colon throws at durationParts[1].
                                int tempHours = Integer.parseInt(durationParts[0].trim());

                                // Only positive parts are added; a zero or negative hours or
                                // minutes value adds nothing.
                                if (tempHours > 0) {
                                    totalHours += Integer.parseInt(durationParts[0].trim());
                                }

                                int tempMinutes = Integer.parseInt(durationParts[1].trim());

                                if (tempMinutes > 0) {
                                    totalMinutes += Integer.parseInt(durationParts[1].trim());
                                }

                                if (totalMinutes > 59) {
                                    totalHours++;
                                    totalMinutes = totalMinutes - 60;
                                }

                                // A total of exactly 24 hours stays as 24 hours; only 25 or more
                                // rolls into a day.
                                if (totalHours > 24) {
                                    totalDays++;
                                    totalHours = totalHours - 24;
                                }

                            }
                        }

                    } catch (Exception e) {
                        // Ignore
                    }

                }

                // Reached with zero totals when no row matches the year.
                try {
                    jsonObject.put("days", totalDays);
                    jsonObject.put("hours", totalHours);
                    jsonObject.put("minutes", totalMinutes);
                    jsonObject.put("distance", totalDistanceMiles);
                } catch (Exception e) {
                }

            } finally {
                // Close the cursor in the finally block to ensure it's closed even if an exception occurs
                cursor.close();
            }
        }

        return jsonObject;
    }

    /**
     * Same accumulation and hour/day carry rules as getYearTotals, filtered by both month
     * abbreviation and year. Unlike the year version, the time parts are not trimmed, so spaces in
     * online_time make that row's time fail to parse while its miles are still counted.
     */
    public JSONObject getMonthTotals(String month, String year) {
        database = this.getReadableDatabase();
        double totalDistanceMiles = 0.0;
        int totalHours = 0;
        int totalMinutes = 0;
        int totalDays = 0;

        JSONObject jsonObject = new JSONObject();

        Cursor cursor = database.rawQuery("SELECT  * FROM server_routes ORDER BY idx ASC", null);

        if (cursor != null) {
            try {

                while (cursor.moveToNext()) {

                    String dateString = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));

                    try {

                        Date date = dateFormat.parse(dateString);

                        if (date != null) {

                            // Produces the locale's short month name, which must equal the
                            // caller's month string character for character.
                            String routeMonth = monthFormat.format(date);
                            String routeYear = yearFormat.format(date);

                            if (routeMonth.equals(month) && routeYear.equals(year)) {
                                String routeDuration = cursor.getString(cursor.getColumnIndexOrThrow("online_time"));
                                double tempDistanceMiles = cursor.getDouble(cursor.getColumnIndexOrThrow("total_miles"));
                                totalDistanceMiles += tempDistanceMiles;

                                // online_time is stored as "hours:minutes"
                                String[] durationParts = routeDuration.split(":");
                                // Untrimmed, so " 2" throws NumberFormatException and the per-row
                                // catch skips the rest of this row.
                                int tempHours = Integer.parseInt(durationParts[0]);

                                if (tempHours > 0) {
                                    totalHours += Integer.parseInt(durationParts[0]);
                                }

                                int tempMinutes = Integer.parseInt(durationParts[1]);

                                if (tempMinutes > 0) {
                                    totalMinutes += Integer.parseInt(durationParts[1]);
                                }

                                if (totalMinutes > 59) {
                                    totalHours++;
                                    totalMinutes = totalMinutes - 60;
                                }

                                if (totalHours > 24) {
                                    totalDays++;
                                    totalHours = totalHours - 24;
                                }

                            }

                        }

                    } catch (Exception e) {
                    }

                }

                // Reached with zero totals when no row matches the month and year.
                try {
                    jsonObject.put("days", totalDays);
                    jsonObject.put("hours", totalHours);
                    jsonObject.put("minutes", totalMinutes);
                    jsonObject.put("distance", totalDistanceMiles);
                } catch (Exception ignored) {
                }

            } finally {
                // Close the cursor in the finally block to ensure it's closed even if an exception occurs
                cursor.close();
            }
        }

        return jsonObject;
    }

    /**
     * Turns one stored MM/dd/yyyy string into a calendar-library day marked with the shift-date
     * color and image resources. Parsing uses Locale.US, so it does not change with the device
     * locale. A parse failure prints the stack trace and returns null, which callers may add to
     * their lists.
     */
    public static CalendarDay parseDate(String date) {
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        try {

            Date shiftDate = format.parse(date);
            // The calendar starts at the current time and is moved to the parsed day at midnight.
            Calendar calendar = Calendar.getInstance();

            if (shiftDate != null) {
                calendar.setTime(shiftDate);
            }

            CalendarDay shiftDateObject = new CalendarDay(calendar);
            shiftDateObject.setLabelColor(ColorIds.shiftDate);
            shiftDateObject.setImageResource(DrawableIds.shiftDate);

            return shiftDateObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Finds the start_date of every row in the given month and year by character position:
     * characters 1–2 must equal the month zero-padded (3 becomes "03") and characters 7–10 the
     * year. This only works with MM/dd/yyyy text. One marker is added per row, so several routes
     * on one day give repeated markers.
     */
    public List getStartDatesForMonth(int month, int year) {

        ensureTable();

        List<CalendarDay> datesForMonth = new ArrayList<>();
        // The month and year are ints put straight into the SQL text, so the query holds only
        // their numeric text.
        String query = "SELECT start_date FROM server_routes " +
                "WHERE SUBSTR(start_date, 1, 2) = '" + String.format(Locale.getDefault(), "%02d", month) + "' " +
                "AND SUBSTR(start_date, 7, 4) = '" + year + "'";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor == null) {
            return datesForMonth;
        }

        try {

            // moveToFirst returns false for an empty result, which skips the do-while and returns
            // the empty list.
            if (cursor.moveToFirst()) {
                do {

                    String startDate = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));
                    // parseDate returns null on unparseable text, and that null is added to the
                    // list as it is.
                    CalendarDay shiftDate = parseDate(startDate);
                    datesForMonth.add(shiftDate);

                } while (cursor.moveToNext());
            }

        } finally {
            cursor.close();
        }

        return datesForMonth;

    }

}
