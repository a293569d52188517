package app.location;

import android.content.Context;

/** Hands out the app's location client. */
public final class LocationClientProvider {

    private LocationClientProvider() {
    }

    public static LocationClient getClient(Context context) {
        return new LocationClient(context);
    }
}
