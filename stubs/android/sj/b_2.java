package sj;

import android.content.Context;

import kotlin.coroutines.CoroutineContext;

/** Stand-in for Stripe's default analytics service (Stripe's service can't be reached here): holds its settings. */
public record b_2(Context context, boolean enableLogging, CoroutineContext workContext) implements a_2 {
}
