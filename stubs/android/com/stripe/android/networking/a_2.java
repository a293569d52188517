package com.stripe.android.networking;

import android.content.Context;

import java.util.Set;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

/** Stand-in for Stripe's API repository (Stripe's service can't be reached here): holds what it is built with. */
public record a_2(Context context, Function0 keyProvider, CoroutineContext workContext, Set productUsage, PaymentAnalyticsRequestFactory requestFactory, cg.k_2 executor, vf.d_2 logger) {
}
