package com.stripe.android.networking;

/** Stand-in for Stripe's PaymentAnalyticsRequestFactory (Stripe's service can't be reached here). */
public class PaymentAnalyticsRequestFactory {
}
