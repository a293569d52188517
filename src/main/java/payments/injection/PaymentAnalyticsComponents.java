package payments.injection;

import android.content.Context;

import com.stripe.android.model.StripeIntent;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory;

import java.util.Map;
import java.util.Set;

/**
 * Entry point for the analytics component; all wiring lives in the private builder and
 * implementation below.
 */
public abstract class PaymentAnalyticsComponents {
    /**
     * Each call returns a fresh builder, so settings from one build never carry over into another.
     */
    public static PaymentAnalyticsComponent.Builder builder() {
        return new ComponentBuilder();
    }

    /**
     * All ten setters must be called before build(), which passes each stored field to rl.h_2.a
     * with its expected class. Flags are held as Boolean so an unset one stays null rather than
     * silently reading as false.
     */
    private static final class ComponentBuilder implements PaymentAnalyticsComponent.Builder {
        private Context context;
        private Boolean enableLogging;
        private Boolean isLiveMode;
        private Set productUsage;
        private Map extraParams;
        private String publishableKey;
        private gm.a_2 analyticsRequestRetryPolicy;
        private PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory;
        private yl.g_2 uiWorkContext;
        private yl.g_2 workContext;

        private ComponentBuilder() {
        }

        @Override
        public ComponentBuilder productUsage(Set productUsage) {
            this.productUsage = (Set) rl.h_2.b(productUsage);
            return this;
        }

        @Override
        public ComponentBuilder enableLogging(boolean enableLogging) {
            // The primitive is autoboxed here, so once this setter has run the field is never
            // null.
            this.enableLogging = (Boolean) rl.h_2.b(enableLogging);
            return this;
        }

        @Override
        public ComponentBuilder uiWorkContext(yl.g_2 uiWorkContext) {
            this.uiWorkContext = (yl.g_2) rl.h_2.b(uiWorkContext);
            return this;
        }

        @Override
        public ComponentBuilder extraParams(Map extraParams) {
            this.extraParams = (Map) rl.h_2.b(extraParams);
            return this;
        }

        @Override
        public ComponentBuilder context(Context context) {
            this.context = (Context) rl.h_2.b(context);
            return this;
        }

        @Override
        public ComponentBuilder publishableKey(String publishableKey) {
            this.publishableKey = (String) rl.h_2.b(publishableKey);
            return this;
        }

        @Override
        public ComponentBuilder isLiveMode(boolean isLiveMode) {
            this.isLiveMode = (Boolean) rl.h_2.b(isLiveMode);
            return this;
        }

        @Override
        public ComponentBuilder paymentAnalyticsRequestFactory(PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory) {
            this.paymentAnalyticsRequestFactory = (PaymentAnalyticsRequestFactory) rl.h_2.b(paymentAnalyticsRequestFactory);
            return this;
        }

        @Override
        public ComponentBuilder analyticsRequestRetryPolicy(gm.a_2 analyticsRequestRetryPolicy) {
            this.analyticsRequestRetryPolicy = (gm.a_2) rl.h_2.b(analyticsRequestRetryPolicy);
            return this;
        }

        @Override
        public ComponentBuilder workContext(yl.g_2 workContext) {
            this.workContext = (yl.g_2) rl.h_2.b(workContext);
            return this;
        }

        @Override
        public PaymentAnalyticsComponent build() {
            // All checks run before any object is constructed.
            rl.h_2.a(this.context, Context.class);
            rl.h_2.a(this.paymentAnalyticsRequestFactory, PaymentAnalyticsRequestFactory.class);
            rl.h_2.a(this.enableLogging, Boolean.class);
            rl.h_2.a(this.workContext, yl.g_2.class);
            rl.h_2.a(this.uiWorkContext, yl.g_2.class);
            rl.h_2.a(this.extraParams, Map.class);
            rl.h_2.a(this.publishableKey, String.class);
            rl.h_2.a(this.analyticsRequestRetryPolicy, gm.a_2.class);
            rl.h_2.a(this.productUsage, Set.class);
            rl.h_2.a(this.isLiveMode, Boolean.class);
            // Argument order must match the ComponentImpl constructor exactly. workContext and
            // uiWorkContext share a type, as do enableLogging and isLiveMode, so a swap still
            // compiles.
            return new ComponentImpl(new AuthenticatorModule(), new yf.a_2(), this.context, this.paymentAnalyticsRequestFactory, this.enableLogging, this.workContext, this.uiWorkContext, this.extraParams, this.publishableKey, this.analyticsRequestRetryPolicy, this.productUsage, this.isLiveMode);
        }
    }

    /**
     * The whole provider graph is built once, in the constructor; self only ever refers to this
     * instance.
     */
    private static final class ComponentImpl implements PaymentAnalyticsComponent {
        private final ComponentImpl self;
        private sl.a_2 extraParamsProvider;
        private sl.a_2 publishableKeyProvider;
        private sl.a_2 analyticsRequestFactoryProvider;
        private sl.a_2 analyticsRequestExecutorProvider;
        private sl.a_2 contextProvider;
        private sl.a_2 analyticsRequestRetryPolicyProvider;
        private sl.a_2 enableLoggingProvider;
        private sl.a_2 paymentAnalyticsRequestFactoryProvider;
        private sl.a_2 productUsageProvider;
        private sl.a_2 workContextProvider;
        private sl.a_2 uiWorkContextProvider;

        private sl.a_2 registryProvider;
        private sl.a_2 baseAuthenticatorProvider;
        private sl.a_2 requestExecutorProvider;
        private sl.a_2 moduleFactoryDependencyProvider;
        private sl.a_2 analyticsRequestHelperProvider;
        private sl.a_2 analyticsModuleProvider;
        private sl.a_2 analyticsStoreProvider;
        private sl.a_2 analyticsModuleFactoryProvider;
        private sl.a_2 stripeIntentRegistry;
        private sl.a_2 paymentAnalyticsRequestRepositoryProvider;
        private sl.a_2 stripeRepositoryProvider;
        private sl.a_2 paymentAnalyticsServiceProvider;
        private sl.a_2 isLiveModeProvider;
        private sl.a_2 analyticsServiceProvider;
        private sl.a_2 analyticsApiServiceProvider;
        private sl.a_2 analyticsFetcherProvider;

        /**
         * registryProvider is a delegate completed in the last step of initialize. The constructor
         * runs initialize, so outside callers always reach a completed registry.
         */
        @Override
        public ki.c_2 registry() {
            return (ki.c_2) this.registryProvider.get();
        }

        private ComponentImpl(AuthenticatorModule authenticatorModule, yf.a_2 analyticsModule, Context context, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, Boolean enableLogging, yl.g_2 workContext, yl.g_2 uiWorkContext, Map extraParams, String publishableKey, gm.a_2 analyticsRequestRetryPolicy, Set productUsage, Boolean isLiveMode) {
            this.self = this;
            initialize(authenticatorModule, analyticsModule, context, paymentAnalyticsRequestFactory, enableLogging, workContext, uiWorkContext, extraParams, publishableKey, analyticsRequestRetryPolicy, productUsage, isLiveMode);
        }

        /**
         * Each provider is assigned before any later line reads its field. Moving a line above its
         * dependencies would pass null into a factory.
         */
        private void initialize(AuthenticatorModule authenticatorModule, yf.a_2 analyticsModule, Context context, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, Boolean enableLogging, yl.g_2 workContext, yl.g_2 uiWorkContext, Map extraParams, String publishableKey, gm.a_2 analyticsRequestRetryPolicy, Set productUsage, Boolean isLiveMode) {
            // The registry is wired through a delegate so that providers built before it can depend on it;
            // the delegate is set once the registry itself is built at the end.
            this.registryProvider = new rl.c_2();
            // These read registryProvider before its delegate is set, which the placeholder above
            // makes possible.
            this.analyticsRequestExecutorProvider = rl.d_2.b(AnalyticsRequestExecutorFactory.create(this.registryProvider));
            this.baseAuthenticatorProvider = rl.d_2.b(ki.h_2.a(this.analyticsRequestExecutorProvider));
            this.contextProvider = rl.f_2.a(context);
            this.analyticsStoreProvider = rl.d_2.b(AnalyticsStoreFactory.create(this.contextProvider));
            this.analyticsRequestHelperProvider = rl.d_2.b(AnalyticsRequestHelperFactory.create(this.registryProvider, this.analyticsStoreProvider));
            this.enableLoggingProvider = rl.f_2.a(enableLogging);
            this.analyticsModuleProvider = rl.d_2.b(yf.c_2.a(analyticsModule, this.enableLoggingProvider));
            this.workContextProvider = rl.f_2.a(workContext);
            this.requestExecutorProvider = cg.l_2.a(this.analyticsModuleProvider, this.workContextProvider);
            this.paymentAnalyticsRequestFactoryProvider = rl.f_2.a(paymentAnalyticsRequestFactory);
            this.uiWorkContextProvider = rl.f_2.a(uiWorkContext);
            this.analyticsRequestRetryPolicyProvider = rl.f_2.a(analyticsRequestRetryPolicy);
            this.isLiveModeProvider = rl.f_2.a(isLiveMode);
            // Takes both analyticsRequestExecutorProvider and requestExecutorProvider; the latter
            // is built on workContext, not uiWorkContext.
            this.paymentAnalyticsServiceProvider = rl.d_2.b(ki.n_2.a(this.analyticsRequestHelperProvider, this.analyticsRequestExecutorProvider, this.requestExecutorProvider, this.paymentAnalyticsRequestFactoryProvider, this.enableLoggingProvider, this.uiWorkContextProvider, this.analyticsRequestRetryPolicyProvider, this.isLiveModeProvider));
            this.moduleFactoryDependencyProvider = rl.d_2.b(ki.p_2.a(this.analyticsRequestExecutorProvider));
            this.analyticsModuleFactoryProvider = AuthenticatorModuleFactory.create(authenticatorModule, this.moduleFactoryDependencyProvider);
            this.extraParamsProvider = rl.f_2.a(extraParams);
            this.analyticsRequestFactoryProvider = rl.d_2.b(ki.r_2.a(this.analyticsRequestHelperProvider, this.requestExecutorProvider, this.paymentAnalyticsRequestFactoryProvider, this.enableLoggingProvider, this.uiWorkContextProvider, this.extraParamsProvider, this.analyticsRequestRetryPolicyProvider, this.isLiveModeProvider, this.analyticsStoreProvider));
            // The three providers below share the same two inputs and differ only in the ki
            // factory used.
            this.analyticsServiceProvider = rl.d_2.b(ki.j_2.a(this.analyticsRequestFactoryProvider, this.baseAuthenticatorProvider));
            this.analyticsApiServiceProvider = rl.d_2.b(ki.f_2.a(this.analyticsRequestFactoryProvider, this.baseAuthenticatorProvider));
            this.analyticsFetcherProvider = rl.d_2.b(ki.b_2.a(this.analyticsRequestFactoryProvider, this.baseAuthenticatorProvider));
            this.stripeRepositoryProvider = rl.d_2.b(DefaultRepositoryFactory.create());
            this.publishableKeyProvider = rl.f_2.a(publishableKey);
            this.productUsageProvider = rl.f_2.a(productUsage);
            this.paymentAnalyticsRequestRepositoryProvider = rl.d_2.b(li.c_2.a(this.stripeRepositoryProvider, this.enableLoggingProvider, this.publishableKeyProvider, this.analyticsRequestRetryPolicyProvider, this.productUsageProvider));
            // Ten class keys are registered, matching the 10 passed to rl.g_2.b. Each key appears
            // once, while several keys share analyticsRequestFactoryProvider.
            this.stripeIntentRegistry = rl.g_2.b(10).c(StripeIntent.a_2.l_2.class, this.analyticsModuleFactoryProvider).c(StripeIntent.a_2.h_2.a_3.class, this.analyticsRequestFactoryProvider).c(StripeIntent.a_2.g_2.class, this.analyticsRequestFactoryProvider).c(StripeIntent.a_2.a_3.class, this.analyticsRequestFactoryProvider).c(StripeIntent.a_2.f_2.class, this.analyticsServiceProvider).c(StripeIntent.a_2.e_2.class, this.analyticsApiServiceProvider).c(StripeIntent.a_2.d_2.class, this.analyticsFetcherProvider).c(StripeIntent.a_2.c_2.class, this.analyticsRequestFactoryProvider).c(StripeIntent.a_2.i_2.class, this.analyticsRequestFactoryProvider).c(StripeIntent.a_2.h_2.b_2.class, this.paymentAnalyticsRequestRepositoryProvider).b();
            // Closes the loop, so every provider built on registryProvider above now reaches this
            // registry.
            rl.c_2.a(this.registryProvider, rl.d_2.b(ki.d_2.a(this.baseAuthenticatorProvider, this.paymentAnalyticsServiceProvider, this.stripeIntentRegistry)));
        }
    }
}
