package payments.injection;

import java.util.HashMap;

import javax.inject.Provider;

/** Provides the launcher's parameter map, filled while payments run. */
final class ParamsMapFactory {
    static Provider create(PaymentLauncherModule module) {
        return () -> new HashMap();
    }
}
