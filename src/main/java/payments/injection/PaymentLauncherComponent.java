package payments.injection;

import android.content.Context;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.payments.paymentlauncher.PaymentLauncherViewModel;

import java.util.Set;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

/** The payment launcher component that PaymentLauncherComponents builds. */
public interface PaymentLauncherComponent {
    ki.l_2 paymentLauncherRegistry();

    /** Hands the view model factory its provider of view model subcomponent builders. */
    void inject(PaymentLauncherViewModel.b_2 factory);

    interface Builder {
        Builder enableLogging(boolean enableLogging);

        Builder uiWorkContext(CoroutineContext uiWorkContext);

        Builder productUsage(Set productUsage);

        Builder context(Context context);

        Builder analyticsRequestRetryPolicy(Function0 analyticsRequestRetryPolicy);

        Builder threeDsRetryPolicy(Function0 threeDsRetryPolicy);

        Builder paymentAnalyticsRequestFactory(PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory);

        Builder workContext(CoroutineContext workContext);

        PaymentLauncherComponent build();
    }
}
