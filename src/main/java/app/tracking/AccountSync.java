/*
 * Mirrors account data to the server with form posts to AppConfig.apiBaseUrl. Each post carries a
 * command name and AppConfig.userEmail. Store, debug-log and trip uploads go through post, which
 * only logs the reply. syncTripHistory and fetchEvents read the reply, write it into local
 * databases, and then always send exactly one local app command so that waiting screens can move
 * on. Their callbacks run after the call has returned, so they hold the application context
 * instead of the caller's.
 */
package app.tracking;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.EventDatabase;
import app.database.ServerRouteDatabase;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * Keeps the account's data on the server in step with the device: store rules, offer logs, trips
 * and local events. Each call posts one command to AppConfig.apiBaseUrl.
 */
public class AccountSync {

    // ---- Store rules ----

    /** A store first seen in an offer, kept on the account with no rule set. */
    public void uploadStore(String app, String store, String address) {
        final RequestParams params = storeParams("uploadStore", app, store, address);
        post(params);
    }

    /** The store's three rules, each "true" or "false". */
    public void updateStore(String app, String store, String address, String blockAutoAccept, String blockAutoDecline, String autoDecline) {
        // The three flags are posted exactly as given. Nothing here checks that they are "true" or
        // "false".
        final RequestParams params = storeParams("updateStore", app, store, address);
        params.put("block_auto_accept", blockAutoAccept);
        params.put("block_auto_decline", blockAutoDecline);
        params.put("auto_decline", autoDecline);
        post(params);
    }

    public void deleteStore(String store, String app, String address) {
        // This method takes store before app, unlike the other store calls, but it still passes
        // them to storeParams in that method's order.
        post(storeParams("deleteStore", app, store, address));
    }

    private static RequestParams storeParams(String command, String app, String store, String address) {
        final RequestParams params = new RequestParams();
        params.put("command", command);
        // The email is read when the params are built, not when the request runs.
        params.put("email", AppConfig.userEmail);
        params.put("app", app);
        params.put("store", store);
        params.put("address", address);
        return params;
    }

    /** Posts one command; the answer is only logged, the device keeps its own data either way. */
    private static void post(RequestParams params) {
        // Each call gets a new client with the library's default timeout, unlike the 45-second
        // clients used further down.
        new AsyncHttpClient().post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded with the platform's default charset, for logging only.
                Log.d("MAXYMO_ACCOUNT_SYNC", new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.e("MAXYMO_ACCOUNT_SYNC", "Command failed: " + statusCode, error);
            }
        });
    }

    // ---- Offer logs ----

    /** Posts one line to the account's debug log on the server (command sendDebugLog). */
    public void sendDebugLog(String title, String message, String app, Context context) {
        final RequestParams params = new RequestParams();
        params.put("command", "sendDebugLog");
        params.put("email", AppConfig.userEmail);
        params.put("title", title);
        params.put("message", message);
        params.put("app", app);
        // Build.MODEL tags the log line with the device model.
        params.put("device", Build.MODEL);
        post(params);
    }

    // ---- Trips ----

    /** Sends the shifts stored from AppConfig.lastUploadDate on to the account (command uploadTrips). */
    public void uploadTrips(Context context) {
        final RequestParams params = new RequestParams();
        params.put("command", "uploadTrips");
        params.put("email", AppConfig.userEmail);
        // Only shifts from AppConfig.lastUploadDate onward are sent. This method doesn't move that
        // date, so calling it again resends the same shifts.
        params.put("trips", new ServerRouteDatabase(context).getRoutesSince(AppConfig.lastUploadDate).toString());
        post(params);
    }

    /**
     * Stores the account's trips that this device doesn't hold yet (command syncTripHistory), then
     * tells the screens with the local command "database_sync_complete", whatever the answer.
     */
    public void syncTripHistory(Context context) {
        // The application context stays valid even if the calling screen closes before the answer
        // arrives.
        final Context app = context.getApplicationContext();
        final RequestParams params = new RequestParams();
        params.put("command", "syncTripHistory");
        params.put("email", AppConfig.userEmail);
        new AsyncHttpClient().post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The answer must be a JSON object with a "trips" array. Anything else throws
                    // and takes the toast path.
                    final JSONArray trips = new JSONObject(new String(responseBody)).getJSONArray("trips");
                    final ServerRouteDatabase db = new ServerRouteDatabase(app);
                    for (int i = 0; i < trips.length(); i++) {
                        final JSONObject t = trips.getJSONObject(i);
                        final String[] c = new String[TRIP_COLUMNS.length];
                        // A key missing from a trip is stored as "0", so partial trips are still
                        // saved with zeros.
                        for (int k = 0; k < c.length; k++) c[k] = t.optString(TRIP_COLUMNS[k], "0");
                        // Trips are inserted one at a time as they are read, so if a later trip
                        // throws, the ones before it stay stored.
                        db.insertRoute(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12],
                                c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23], c[24],
                                c[25], c[26], c[27], c[28], c[29], c[30]);
                    }
                } catch (Exception e) {
                    Toast.makeText(app, "Trip history could not be loaded.", Toast.LENGTH_LONG).show();
                }
                // Sent after a bad answer as well as a good one, so a screen waiting for it isn't
                // left hanging.
                syncComplete(app);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(app, "Trip history could not be loaded.", Toast.LENGTH_LONG).show();
                syncComplete(app);
            }
        });
    }

    /** server_routes' columns in ServerRouteDatabase.insertRoute's order, as syncTripHistory answers them. */
    private static final String[] TRIP_COLUMNS = {"gps_id", "file_name", "total_miles", "online_time",
            "start_time", "stop_time", "start_address", "stop_address", "start_date", "stop_date",
            "time_on_trip", "average_speed", "top_speed", "uber_rides", "lyft_rides", "zoomy_rides",
            "grubhub_rides", "didi_rides", "ola_rides", "uber_miles", "lyft_miles", "zoomy_miles",
            "grubhub_miles", "didi_miles", "ola_miles", "uber_earnings", "lyft_earnings",
            "grubhub_earnings", "didi_earnings", "ola_earnings", "zoomy_earnings"};

    private static void syncComplete(Context context) {
        // Functions carries the command to the screens as a local app message.
        new Functions().sendAppCommand(context, "database_sync_complete");
    }

    // ---- Events ----

    /**
     * Asks the server for the events near the location and keeps them in EventDatabase, then tells
     * the Events screen by local broadcast "Maxymo", Command getEventDataComplete,
     * getEventDataEmpty (none found) or getEventDataError (no answer or a refusal).
     */
    public void fetchEvents(Location location, Context context) {
        final Context app = context.getApplicationContext();
        final RequestParams params = new RequestParams();
        params.put("command", "getEvents");
        params.put("email", AppConfig.userEmail);
        // The coordinates are sent as decimal strings from String.valueOf.
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        final AsyncHttpClient client = new AsyncHttpClient();
        // 45000 ms is a 45-second limit before onFailure reports an error.
        client.setTimeout(45000);
        client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // Error is the default, so every path that misses the success branch below reports
                // an error.
                String command = "getEventDataError";
                try {
                    final JSONObject answer = new JSONObject(new String(body));
                    // When "success" is false, nothing is stored and the error command is sent.
                    if (answer.getBoolean("success")) {
                        final JSONArray events = answer.getJSONArray("events");
                        final EventDatabase db = new EventDatabase(app);
                        for (int i = 0; i < events.length(); i++) {
                            final JSONObject e = events.getJSONObject(i);
                            // getString throws if any key is missing. That ends the loop, keeps
                            // the events already inserted, and reports an error.
                            db.insertEvent(e.getString("event_id"), e.getString("event_name"),
                                    e.getString("event_start_time"), e.getString("event_stop_time"),
                                    e.getString("event_date"), e.getString("event_lat_lng"),
                                    e.getString("event_gps_location"), e.getString("event_venue_name"),
                                    e.getString("event_date_sort"), e.getString("event_logo_url"));
                        }
                        // The database is closed and the fetch time recorded only when every event
                        // was stored.
                        db.close();
                        AppConfig.lastFetchTime = System.currentTimeMillis();
                        // For example, an empty array sends getEventDataEmpty, and three events
                        // send getEventDataComplete.
                        command = events.length() > 0 ? "getEventDataComplete" : "getEventDataEmpty";
                    }
                } catch (Exception ignored) {
                }
                // Exactly one command is sent for each successful HTTP answer, whatever the body
                // held.
                tellEvents(app, command);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                tellEvents(app, "getEventDataError");
            }
        });
    }

    private void tellEvents(Context context, String command) {
        new Functions().sendAppCommand(context, command);
    }
}
