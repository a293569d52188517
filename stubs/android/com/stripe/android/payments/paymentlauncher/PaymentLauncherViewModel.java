package com.stripe.android.payments.paymentlauncher;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;

import java.util.Map;

import javax.inject.Provider;

import dagger.Lazy;
import kotlin.coroutines.CoroutineContext;

/** Stand-in for Stripe's PaymentLauncherViewModel (Stripe's service can't be reached here): holds what it is built with. */
public record PaymentLauncherViewModel(Boolean enableLogging, com.stripe.android.networking.a_2 repository, ki.l_2 registry, ei.a_2 handler, Provider requestOptions, Map params, Lazy intentConfirmation, Lazy intentStatus, cg.k_2 executor, PaymentAnalyticsRequestFactory requestFactory, CoroutineContext workContext, SavedStateHandle savedStateHandle, boolean underSdkLimit) {

    /** Stand-in for the view model's factory: it gets its subcomponent builders injected. */
    public static final class b_2 {
        public Provider subcomponentBuilders;
    }
}
