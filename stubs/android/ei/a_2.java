package ei;

import android.content.Context;

/** Stand-in for Stripe's launcher return handler: bound to the app's context. */
public record a_2(Context context) {
}
