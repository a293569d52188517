/*
 * Dagger factory for tj.f0_2 with one shared instance, created by the holder class only when
 * create() first touches it. Each get() still builds a new repository via AnalyticsModules, so
 * reuse comes from the DoubleCheck wrapping in PaymentAnalyticsComponents.
 */
package payments.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleProvider implements Factory {

    private abstract static class ModuleProviderHolder {
        private static final ModuleProvider INSTANCE = new ModuleProvider();

        static ModuleProvider instance() {
            return INSTANCE;
        }
    }

    public static ModuleProvider create() {
        return ModuleProviderHolder.instance();
    }

    public static tj.f0_2 provideStripeRepository() {
        return Preconditions.checkNotNullFromProvides(AnalyticsModules.moduleFactories.provideStripeRepository());
    }

    @Override
    public tj.f0_2 get() {
        return provideStripeRepository();
    }
}
