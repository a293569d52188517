package ki;

import java.util.Map;

/**
 * Stand-in for Stripe's payment authenticator registry (Stripe's service can't be reached here):
 * the base authenticator, the analytics service and the authenticators by next-action class.
 */
public record c_2(Object baseAuthenticator, Object analyticsService, Map authenticators) {
}
