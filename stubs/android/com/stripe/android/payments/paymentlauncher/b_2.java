package com.stripe.android.payments.paymentlauncher;

import javax.inject.Provider;

/** Stand-in for the members injector of PaymentLauncherViewModel's factory. */
public final class b_2 {
    public static void a(PaymentLauncherViewModel.b_2 instance, Provider subcomponentBuilders) {
        instance.subcomponentBuilders = subcomponentBuilders;
    }
}
