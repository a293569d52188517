package com.stripe.android.payments.core.authentication.threeds2;

/** Stand-in for Stripe's 3DS2 transaction contract (Stripe's service can't be reached here). */
public final class c_2 {
    /** The values a 3DS2 challenge is started with. */
    public record a_2(Sdk n, Object k, Intent a, Action c, Object b) {
        public record Sdk(Object b0) {}
        public record Intent(Id c) {}
        public record Id(Object a) {}
        public record Action(Data a) {}
        public record Data(Object g) {}
    }
}
