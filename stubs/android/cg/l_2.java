package cg;

import kotlin.coroutines.CoroutineContext;

import javax.inject.Provider;

/** Stand-in for Stripe's analytics request executor factory. */
public final class l_2 {
    public static Provider a(Provider logger, Provider workContext) {
        return () -> new k_2((vf.d_2) logger.get(), (CoroutineContext) workContext.get());
    }
}
