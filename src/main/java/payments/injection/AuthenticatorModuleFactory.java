package payments.injection;

import java.util.List;

import javax.inject.Provider;

/** Provides the authenticator that AuthenticatorModule contributes to the registry. */
final class AuthenticatorModuleFactory {
    static Provider create(AuthenticatorModule module, Provider dependencyProvider) {
        return () -> List.of(module, dependencyProvider.get());
    }
}
