package ki;

import java.util.Map;

import javax.inject.Provider;

/** Stand-in for Stripe's authenticator registry factory. */
public final class d_2 {
    public static Provider a(Provider baseAuthenticator, Provider analyticsService, Provider authenticators) {
        return () -> new c_2(baseAuthenticator.get(), analyticsService.get(), (Map) authenticators.get());
    }
}
