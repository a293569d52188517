package payments.injection;

import java.util.List;

import javax.inject.Provider;

/** Provides the analytics request helper: the registry's provider (the registry is built from it) and the store. */
final class AnalyticsRequestHelperFactory {
    static Provider create(Provider registryProvider, Provider storeProvider) {
        return () -> List.of(registryProvider, storeProvider.get());
    }
}
