package app.tracking;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.EventDatabase;
import app.state.AppConfig;

/**
 * Keeps the account's data on the server in step with the device: store rules, offer logs, trips
 * and local events. Each call posts one command to AppConfig.apiBaseUrl.
 */
public class AccountSync {

    // ---- Store rules ----

    // ---- Offer logs ----

    // ---- Trips ----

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
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        final AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(45000);
        client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                String command = "getEventDataError";
                try {
                    final JSONObject answer = new JSONObject(new String(body));
                    if (answer.getBoolean("success")) {
                        final JSONArray events = answer.getJSONArray("events");
                        final EventDatabase db = new EventDatabase(app);
                        for (int i = 0; i < events.length(); i++) {
                            final JSONObject e = events.getJSONObject(i);
                            db.insertEvent(e.getString("event_id"), e.getString("event_name"),
                                    e.getString("event_start_time"), e.getString("event_stop_time"),
                                    e.getString("event_date"), e.getString("event_lat_lng"),
                                    e.getString("event_gps_location"), e.getString("event_venue_name"),
                                    e.getString("event_date_sort"), e.getString("event_logo_url"));
                        }
                        db.close();
                        AppConfig.lastFetchTime = System.currentTimeMillis();
                        command = events.length() > 0 ? "getEventDataComplete" : "getEventDataEmpty";
                    }
                } catch (Exception ignored) {
                }
                tellEvents(app, command);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                tellEvents(app, "getEventDataError");
            }
        });
    }

    private void tellEvents(Context context, String command) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Maxymo").putExtra("Command", command));
    }
}
