package payments.injection;

import java.util.List;

import javax.inject.Provider;

/**
 * Provides the analytics request executor. It holds the registry's provider, not the registry,
 * because the registry is built from it.
 */
final class AnalyticsRequestExecutorFactory {
    static Provider create(Provider registryProvider) {
        return () -> List.of(registryProvider);
    }
}
