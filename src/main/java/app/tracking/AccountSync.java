package app.tracking;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.state.AppConfig;
import cz.msebera.android.httpclient.Header;

/**
 * Keeps the account's data on the server in step with the device: store rules, offer logs, trips
 * and local events. Each call posts one command to AppConfig.apiBaseUrl.
 */
public class AccountSync {

    // ---- Store rules ----

    // ---- Offer logs ----

    /** Posts one line to the account's debug log on the server (command sendDebugLog). */
    public void sendDebugLog(String title, String message, String app, Context context) {
        final RequestParams params = new RequestParams();
        params.put("command", "sendDebugLog");
        params.put("email", AppConfig.userEmail);
        params.put("title", title);
        params.put("message", message);
        params.put("app", app);
        params.put("device", Build.MODEL);
        new AsyncHttpClient().post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.e("MAXYMO_DEBUG_LOG", "debug log not sent: " + statusCode, error);
            }
        });
    }

    // ---- Trips ----

    // ---- Events ----
}
