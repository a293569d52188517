/*
 * Keeps the application context rather than the one passed in, so a held reference doesn't keep an
 * activity alive.
 */
package app.helper;

import android.content.Context;

/** Holds the application context for a running service. */
public class ServiceHelper {

    private final Context context;

    public ServiceHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}
