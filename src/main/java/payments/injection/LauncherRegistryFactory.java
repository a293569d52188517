package payments.injection;

import javax.inject.Provider;

/** Provides the payment launcher registry, built from the current values of its inputs. */
final class LauncherRegistryFactory {
    static Provider create(PaymentLauncherModule module, Provider context, Provider enableLogging, Provider uiWorkContext, Provider workContext, Provider params, Provider paymentAnalyticsRequestFactory, Provider analyticsRequestRetryPolicy, Provider productUsage, Provider launcherContext) {
        return () -> new ki.l_2(context.get(), enableLogging.get(), uiWorkContext.get(), workContext.get(), params.get(), paymentAnalyticsRequestFactory.get(), analyticsRequestRetryPolicy.get(), productUsage.get(), launcherContext.get());
    }
}
