package app.tracking;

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

    /** A store first seen in an offer, kept on the account with no rule set. */
    public void uploadStore(String app, String store, String address) {
        final RequestParams params = storeParams("uploadStore", app, store, address);
        postStoreCommand(params);
    }

    /** The store's three rules, each "true" or "false". */
    public void updateStore(String app, String store, String address, String blockAutoAccept, String blockAutoDecline, String autoDecline) {
        final RequestParams params = storeParams("updateStore", app, store, address);
        params.put("block_auto_accept", blockAutoAccept);
        params.put("block_auto_decline", blockAutoDecline);
        params.put("auto_decline", autoDecline);
        postStoreCommand(params);
    }

    public void deleteStore(String store, String app, String address) {
        postStoreCommand(storeParams("deleteStore", app, store, address));
    }

    private static RequestParams storeParams(String command, String app, String store, String address) {
        final RequestParams params = new RequestParams();
        params.put("command", command);
        params.put("email", AppConfig.userEmail);
        params.put("app", app);
        params.put("store", store);
        params.put("address", address);
        return params;
    }

    /** Posts one command; the answer is only logged, the device keeps its own copy either way. */
    private static void postStoreCommand(RequestParams params) {
        new AsyncHttpClient().post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("MAXYMO_ACCOUNT_SYNC", new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.e("MAXYMO_ACCOUNT_SYNC", "Command failed: " + statusCode, error);
            }
        });
    }

    // ---- Offer logs ----

    // ---- Trips ----

    // ---- Events ----
}
