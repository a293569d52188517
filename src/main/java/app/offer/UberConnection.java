/*
 * Posts offer decisions to the server and clears the accepted flag when an offer ends. rejectOffer
 * and ackOffer both go through send, which builds a form post with the command, the user's email,
 * the offer id and one call-specific key, then returns at once without waiting for an answer.
 * resetState touches only AppConfig.offerAccepted.
 */
package app.offer;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import app.state.AppConfig;

/**
 * The state of the Uber offer on screen and the server calls about it: a reject sent back for the
 * offer and the acknowledgement of a job. Each call posts one command to AppConfig.apiBaseUrl.
 */
public class UberConnection {

    /** The offer is over: nothing is taken as accepted any more. */
    public void resetState() {
        AppConfig.offerAccepted = false;
    }

    public void rejectOffer(String offerId, String action, Context context) {
        // The choice is sent under the key "action".
        send("rejectOffer", offerId, "action", action);
    }

    public void ackOffer(String offerId, String type, Context context) {
        // The acknowledgement kind is sent under the key "type".
        send("ackOffer", offerId, "type", type);
    }

    private void send(String command, String offerId, String key, String value) {
        final RequestParams params = new RequestParams();
        params.put("command", command);
        // AppConfig.userEmail is read when the call is made, so it follows whoever is signed in at
        // that moment.
        params.put("email", AppConfig.userEmail);
        params.put("offer_id", offerId);
        params.put(key, value);
        final AsyncHttpClient client = new AsyncHttpClient();
        // 45000 ms gives the server up to 45 seconds before onFailure runs.
        client.setTimeout(45000);
        client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }
        });
    }
}
