package com.stripe.android.model;

/** Stand-in for Stripe's StripeIntent: only the next-action kinds that the authenticator registry is keyed by. */
public interface StripeIntent {
    interface a_2 {
        final class l_2 {}
        final class g_2 {}
        final class a_3 {}
        final class f_2 {}
        final class e_2 {}
        final class d_2 {}
        final class c_2 {}
        final class i_2 {}

        interface h_2 {
            final class a_3 {}
            final class b_2 {}
        }
    }
}
