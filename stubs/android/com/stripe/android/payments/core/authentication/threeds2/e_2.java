package com.stripe.android.payments.core.authentication.threeds2;

/** Stand-in for Stripe's 3DS2 challenge view model. */
public class e_2 {
}
