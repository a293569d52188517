package payments.injection;

import android.content.Context;

/**
 * All three providers are read on every get(), so each call yields a new service built from their
 * current values.
 */
public final class AnalyticsServiceProvider implements rl.e_2 {
    private final sl.a_2 contextProvider;
    private final sl.a_2 enableLoggingProvider;
    private final sl.a_2 workContextProvider;

    public AnalyticsServiceProvider(sl.a_2 contextProvider, sl.a_2 enableLoggingProvider, sl.a_2 workContextProvider) {
        this.contextProvider = contextProvider;
        this.enableLoggingProvider = enableLoggingProvider;
        this.workContextProvider = workContextProvider;
    }

    public static AnalyticsServiceProvider create(sl.a_2 contextProvider, sl.a_2 enableLoggingProvider, sl.a_2 workContextProvider) {
        return new AnalyticsServiceProvider(contextProvider, enableLoggingProvider, workContextProvider);
    }

    public static sj.a_2 provideAnalyticsService(Context context, boolean enableLogging, yl.g_2 workContext) {
        return (sj.a_2) rl.h_2.d(AnalyticsModules.moduleFactories.provideAnalyticsService(context, enableLogging, workContext));
    }

    @Override
    public sj.a_2 get() {
        // Unboxing enableLogging throws NullPointerException if its provider yields null.
        return provideAnalyticsService((Context) this.contextProvider.get(), ((Boolean) this.enableLoggingProvider.get()).booleanValue(), (yl.g_2) this.workContextProvider.get());
    }
}
