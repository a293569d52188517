package payments.injection;

import android.content.Context;

import javax.inject.Provider;

/** Provides the launcher's return handler for the app's context. */
final class LauncherHandlerFactory {
    static Provider create(PaymentLauncherModule module, Provider contextProvider) {
        return () -> new ei.a_2((Context) contextProvider.get());
    }
}
