package tj;

import android.app.Application;

import kotlin.coroutines.CoroutineContext;

/** Stand-in for the Stripe 3DS2 SDK's challenge service: holds what a challenge is started with. */
public record a0_2(Application application, Object sdkReference, Object config, Object intentId, Object actionData, Object enableLogging, CoroutineContext workContext) {
    /** Creates the challenge. */
    public z_2 a() {
        return new z_2(this);
    }
}
