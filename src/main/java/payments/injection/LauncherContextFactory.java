package payments.injection;

import android.content.Context;

import javax.inject.Provider;

/** Provides the launcher's application context. */
final class LauncherContextFactory {
    static Provider create(PaymentLauncherModule module, Provider contextProvider) {
        return () -> ((Context) contextProvider.get()).getApplicationContext();
    }
}
