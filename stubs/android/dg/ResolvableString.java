package dg;

import android.content.Context;

/** Stand-in for Stripe's ResolvableString (Stripe's SDK isn't used here): a text resolved against a Context. */
public interface ResolvableString {
    String resolve(Context context);
}
