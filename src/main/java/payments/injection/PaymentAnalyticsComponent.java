package payments.injection;

import android.content.Context;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;

import java.util.Map;
import java.util.Set;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

/** The analytics component that PaymentAnalyticsComponents builds: it hands out the authenticator registry. */
public interface PaymentAnalyticsComponent {
    ki.c_2 registry();

    interface Builder {
        Builder productUsage(Set productUsage);

        Builder enableLogging(boolean enableLogging);

        Builder uiWorkContext(CoroutineContext uiWorkContext);

        Builder extraParams(Map extraParams);

        Builder context(Context context);

        Builder publishableKey(String publishableKey);

        Builder isLiveMode(boolean isLiveMode);

        Builder paymentAnalyticsRequestFactory(PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory);

        Builder analyticsRequestRetryPolicy(Function0 analyticsRequestRetryPolicy);

        Builder workContext(CoroutineContext workContext);

        PaymentAnalyticsComponent build();
    }
}
