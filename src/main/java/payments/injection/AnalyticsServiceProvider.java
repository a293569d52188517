/*
 * Dagger factory for sj.a_2 that keeps no result: every get() pulls a context, a logging flag and
 * a work context from its three providers and forwards them to AnalyticsModules.moduleFactories.
 * The static provideAnalyticsService can be used without an instance, and checkNotNullFromProvides
 * throws if the module returns null.
 */
package payments.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;

import android.content.Context;

public final class AnalyticsServiceProvider implements Factory {
    private final Provider contextProvider;
    private final Provider enableLoggingProvider;
    private final Provider workContextProvider;

    public AnalyticsServiceProvider(Provider contextProvider, Provider enableLoggingProvider, Provider workContextProvider) {
        this.contextProvider = contextProvider;
        this.enableLoggingProvider = enableLoggingProvider;
        this.workContextProvider = workContextProvider;
    }

    public static AnalyticsServiceProvider create(Provider contextProvider, Provider enableLoggingProvider, Provider workContextProvider) {
        return new AnalyticsServiceProvider(contextProvider, enableLoggingProvider, workContextProvider);
    }

    public static sj.a_2 provideAnalyticsService(Context context, boolean enableLogging, CoroutineContext workContext) {
        return Preconditions.checkNotNullFromProvides(AnalyticsModules.moduleFactories.provideAnalyticsService(context, enableLogging, workContext));
    }

    @Override
    public sj.a_2 get() {
        // The logging flag is cast to Boolean and unboxed, so a provider that yields null fails
        // here with a NullPointerException before the module is called.
        return provideAnalyticsService((Context) this.contextProvider.get(), ((Boolean) this.enableLoggingProvider.get()).booleanValue(), (CoroutineContext) this.workContextProvider.get());
    }
}
