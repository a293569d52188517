package payments.injection;

import java.util.List;

import javax.inject.Provider;

/** Provides the analytics store for the current context. */
final class AnalyticsStoreFactory {
    static Provider create(Provider contextProvider) {
        return () -> List.of(contextProvider.get());
    }
}
