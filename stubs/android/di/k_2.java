/*
 * Each get builds a new repository record from the providers' current values.
 */
package di;

import android.content.Context;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;

import java.util.Set;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

/** Stand-in for Stripe's API repository factory. */
public final class k_2 {
    public static Provider a(Provider context, Provider keyProvider, Provider workContext, Provider productUsage, Provider requestFactory, Provider executor, Provider logger) {
        return () -> new com.stripe.android.networking.a_2((Context) context.get(), (Function0) keyProvider.get(), (CoroutineContext) workContext.get(), (Set) productUsage.get(), (PaymentAnalyticsRequestFactory) requestFactory.get(), (cg.k_2) executor.get(), (vf.d_2) logger.get());
    }
}
