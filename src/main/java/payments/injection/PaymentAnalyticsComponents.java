/*
 * Builds the payment analytics Dagger graph by hand. builder() returns a ComponentBuilder that
 * collects ten required inputs; build() checks them and passes them to ComponentImpl, whose
 * initialize wraps each input in an InstanceFactory and layers derived providers over them, mostly
 * memoized with DoubleCheck so each object is created once per component. The graph ends in a
 * registry, returned by registry(), that takes a map of ten class-keyed providers and reaches
 * itself indirectly, which is why it is wired through a DelegateFactory. The constructor runs
 * initialize in full, so registry() always sees a complete graph.
 */
package payments.injection;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

import android.content.Context;

import com.stripe.android.model.StripeIntent;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory;

import java.util.Map;
import java.util.Set;

public abstract class PaymentAnalyticsComponents {
    /**
     * Each call returns a new builder, and each build() a new component with its own cached
     * instances.
     */
    public static PaymentAnalyticsComponent.Builder builder() {
        return new ComponentBuilder();
    }

    /**
     * All ten setters must be called before build(), which passes each stored field to checkBuilderRequirement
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
        private Function0 analyticsRequestRetryPolicy;
        private PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory;
        private CoroutineContext uiWorkContext;
        private CoroutineContext workContext;

        private ComponentBuilder() {
        }

        @Override
        public ComponentBuilder productUsage(Set productUsage) {
            // Preconditions.checkNotNull throws a NullPointerException at once for a null
            // argument, so every object setter here rejects null at the call rather than later at
            // build().
            this.productUsage = Preconditions.checkNotNull(productUsage);
            return this;
        }

        @Override
        public ComponentBuilder enableLogging(boolean enableLogging) {
            // The primitive is autoboxed before the check, so it cannot be null; calling the
            // setter is what makes the field non-null for build().
            this.enableLogging = Preconditions.checkNotNull(enableLogging);
            return this;
        }

        @Override
        public ComponentBuilder uiWorkContext(CoroutineContext uiWorkContext) {
            this.uiWorkContext = Preconditions.checkNotNull(uiWorkContext);
            return this;
        }

        @Override
        public ComponentBuilder extraParams(Map extraParams) {
            this.extraParams = Preconditions.checkNotNull(extraParams);
            return this;
        }

        @Override
        public ComponentBuilder context(Context context) {
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public ComponentBuilder publishableKey(String publishableKey) {
            this.publishableKey = Preconditions.checkNotNull(publishableKey);
            return this;
        }

        @Override
        public ComponentBuilder isLiveMode(boolean isLiveMode) {
            this.isLiveMode = Preconditions.checkNotNull(isLiveMode);
            return this;
        }

        @Override
        public ComponentBuilder paymentAnalyticsRequestFactory(PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory) {
            this.paymentAnalyticsRequestFactory = Preconditions.checkNotNull(paymentAnalyticsRequestFactory);
            return this;
        }

        @Override
        public ComponentBuilder analyticsRequestRetryPolicy(Function0 analyticsRequestRetryPolicy) {
            this.analyticsRequestRetryPolicy = Preconditions.checkNotNull(analyticsRequestRetryPolicy);
            return this;
        }

        @Override
        public ComponentBuilder workContext(CoroutineContext workContext) {
            this.workContext = Preconditions.checkNotNull(workContext);
            return this;
        }

        @Override
        public PaymentAnalyticsComponent build() {
            // Each check throws if its field is still null, so a missing setter call fails here
            // before any provider exists; the order only decides which missing input is reported
            // first.
            Preconditions.checkBuilderRequirement(this.context, Context.class);
            Preconditions.checkBuilderRequirement(this.paymentAnalyticsRequestFactory, PaymentAnalyticsRequestFactory.class);
            Preconditions.checkBuilderRequirement(this.enableLogging, Boolean.class);
            Preconditions.checkBuilderRequirement(this.workContext, CoroutineContext.class);
            Preconditions.checkBuilderRequirement(this.uiWorkContext, CoroutineContext.class);
            Preconditions.checkBuilderRequirement(this.extraParams, Map.class);
            Preconditions.checkBuilderRequirement(this.publishableKey, String.class);
            Preconditions.checkBuilderRequirement(this.analyticsRequestRetryPolicy, Function0.class);
            Preconditions.checkBuilderRequirement(this.productUsage, Set.class);
            Preconditions.checkBuilderRequirement(this.isLiveMode, Boolean.class);
            // A fresh AuthenticatorModule and yf.a_2 are created per build, so two components
            // built from one builder share neither module nor any cached instance.
            return new ComponentImpl(new AuthenticatorModule(), new yf.a_2(), this.context, this.paymentAnalyticsRequestFactory, this.enableLogging, this.workContext, this.uiWorkContext, this.extraParams, this.publishableKey, this.analyticsRequestRetryPolicy, this.productUsage, this.isLiveMode);
        }
    }

    /**
     * Holds the providers of one analytics graph. Inputs become InstanceFactory providers, most
     * derived objects are DoubleCheck providers created on their first get(), and the few not
     * wrapped in DoubleCheck get no memoization from this class.
     */
    private static final class ComponentImpl implements PaymentAnalyticsComponent {
        private final ComponentImpl self;
        private Provider extraParamsProvider;
        private Provider publishableKeyProvider;
        private Provider analyticsRequestFactoryProvider;
        private Provider analyticsRequestExecutorProvider;
        private Provider contextProvider;
        private Provider analyticsRequestRetryPolicyProvider;
        private Provider enableLoggingProvider;
        private Provider paymentAnalyticsRequestFactoryProvider;
        private Provider productUsageProvider;
        private Provider workContextProvider;
        private Provider uiWorkContextProvider;

        /**
         * Starts as a DelegateFactory so dependents can be created before the registry itself; it
         * is the only provider here whose target is set after creation.
         */
        private Provider registryProvider;
        private Provider baseAuthenticatorProvider;
        private Provider requestExecutorProvider;
        private Provider moduleFactoryDependencyProvider;
        private Provider analyticsRequestHelperProvider;
        private Provider analyticsModuleProvider;
        private Provider analyticsStoreProvider;
        private Provider analyticsModuleFactoryProvider;
        /**
         * Provider of a map from class keys to the providers that serve them; it is handed whole
         * to the registry.
         */
        private Provider stripeIntentRegistry;
        private Provider paymentAnalyticsRequestRepositoryProvider;
        private Provider stripeRepositoryProvider;
        private Provider paymentAnalyticsServiceProvider;
        private Provider isLiveModeProvider;
        private Provider analyticsServiceProvider;
        private Provider analyticsApiServiceProvider;
        private Provider analyticsFetcherProvider;

        @Override
        public ki.c_2 registry() {
            return (ki.c_2) this.registryProvider.get();
        }

        private ComponentImpl(AuthenticatorModule authenticatorModule, yf.a_2 analyticsModule, Context context, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, Boolean enableLogging, CoroutineContext workContext, CoroutineContext uiWorkContext, Map extraParams, String publishableKey, Function0 analyticsRequestRetryPolicy, Set productUsage, Boolean isLiveMode) {
            this.self = this;
            initialize(authenticatorModule, analyticsModule, context, paymentAnalyticsRequestFactory, enableLogging, workContext, uiWorkContext, extraParams, publishableKey, analyticsRequestRetryPolicy, productUsage, isLiveMode);
        }

        private void initialize(AuthenticatorModule authenticatorModule, yf.a_2 analyticsModule, Context context, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, Boolean enableLogging, CoroutineContext workContext, CoroutineContext uiWorkContext, Map extraParams, String publishableKey, Function0 analyticsRequestRetryPolicy, Set productUsage, Boolean isLiveMode) {
            // The registry is wired through a delegate so that providers built before it can depend on it;
            // the delegate is set once the registry itself is built at the end.
            this.registryProvider = new DelegateFactory();
            // This provider and everything built on it hold registryProvider before its delegate
            // exists; a get() on any of them before the final setDelegate would reach an empty
            // DelegateFactory and throw, so nothing in initialize may call get().
            this.analyticsRequestExecutorProvider = DoubleCheck.provider(AnalyticsRequestExecutorFactory.create(this.registryProvider));
            // The base authenticator sits on the request executor, which sits on registryProvider,
            // so the registry built at the end depends on itself through this chain.
            this.baseAuthenticatorProvider = DoubleCheck.provider(ki.h_2.a(this.analyticsRequestExecutorProvider));
            this.contextProvider = InstanceFactory.create(context);
            // One store per component, shared by the request helper and
            // analyticsRequestFactoryProvider.
            this.analyticsStoreProvider = DoubleCheck.provider(AnalyticsStoreFactory.create(this.contextProvider));
            this.analyticsRequestHelperProvider = DoubleCheck.provider(AnalyticsRequestHelperFactory.create(this.registryProvider, this.analyticsStoreProvider));
            this.enableLoggingProvider = InstanceFactory.create(enableLogging);
            // The yf.a_2 module object created in build() is used only here, combined with the
            // logging flag.
            this.analyticsModuleProvider = DoubleCheck.provider(yf.c_2.a(analyticsModule, this.enableLoggingProvider));
            this.workContextProvider = InstanceFactory.create(workContext);
            // Not wrapped in DoubleCheck and given workContext, whereas the launcher component
            // builds the same kind of executor with uiWorkContext.
            this.requestExecutorProvider = cg.l_2.a(this.analyticsModuleProvider, this.workContextProvider);
            this.paymentAnalyticsRequestFactoryProvider = InstanceFactory.create(paymentAnalyticsRequestFactory);
            this.uiWorkContextProvider = InstanceFactory.create(uiWorkContext);
            this.analyticsRequestRetryPolicyProvider = InstanceFactory.create(analyticsRequestRetryPolicy);
            this.isLiveModeProvider = InstanceFactory.create(isLiveMode);
            // Eight providers feed this service; it is one of the three inputs of the registry at
            // the end, with the base authenticator and the map.
            this.paymentAnalyticsServiceProvider = DoubleCheck.provider(ki.n_2.a(this.analyticsRequestHelperProvider, this.analyticsRequestExecutorProvider, this.requestExecutorProvider, this.paymentAnalyticsRequestFactoryProvider, this.enableLoggingProvider, this.uiWorkContextProvider, this.analyticsRequestRetryPolicyProvider, this.isLiveModeProvider));
            this.moduleFactoryDependencyProvider = DoubleCheck.provider(ki.p_2.a(this.analyticsRequestExecutorProvider));
            // Only this provider goes into the map; it is not memoized, while the dependency it
            // draws on is.
            this.analyticsModuleFactoryProvider = AuthenticatorModuleFactory.create(authenticatorModule, this.moduleFactoryDependencyProvider);
            this.extraParamsProvider = InstanceFactory.create(extraParams);
            // Shared by five map keys and the three providers just below, so DoubleCheck makes all
            // of them use one instance.
            this.analyticsRequestFactoryProvider = DoubleCheck.provider(ki.r_2.a(this.analyticsRequestHelperProvider, this.requestExecutorProvider, this.paymentAnalyticsRequestFactoryProvider, this.enableLoggingProvider, this.uiWorkContextProvider, this.extraParamsProvider, this.analyticsRequestRetryPolicyProvider, this.isLiveModeProvider, this.analyticsStoreProvider));
            // These three providers each pair analyticsRequestFactoryProvider with the base
            // authenticator and are each registered under exactly one map key.
            this.analyticsServiceProvider = DoubleCheck.provider(ki.j_2.a(this.analyticsRequestFactoryProvider, this.baseAuthenticatorProvider));
            this.analyticsApiServiceProvider = DoubleCheck.provider(ki.f_2.a(this.analyticsRequestFactoryProvider, this.baseAuthenticatorProvider));
            this.analyticsFetcherProvider = DoubleCheck.provider(ki.b_2.a(this.analyticsRequestFactoryProvider, this.baseAuthenticatorProvider));
            // ModuleProvider builds a new repository on every get(), so this DoubleCheck wrapper
            // is what keeps it to one per component.
            this.stripeRepositoryProvider = DoubleCheck.provider(ModuleProvider.create());
            // publishableKey and productUsage feed only the repository provider below, just as
            // extraParams feeds only analyticsRequestFactoryProvider.
            this.publishableKeyProvider = InstanceFactory.create(publishableKey);
            this.productUsageProvider = InstanceFactory.create(productUsage);
            this.paymentAnalyticsRequestRepositoryProvider = DoubleCheck.provider(li.c_2.a(this.stripeRepositoryProvider, this.enableLoggingProvider, this.publishableKeyProvider, this.analyticsRequestRetryPolicyProvider, this.productUsageProvider));
            // Ten class keys are registered, matching the 10 passed to MapProviderFactory.builder. Each key appears
            // once, while several keys share analyticsRequestFactoryProvider.
            this.stripeIntentRegistry = MapProviderFactory.builder(10).put(StripeIntent.a_2.l_2.class, this.analyticsModuleFactoryProvider).put(StripeIntent.a_2.h_2.a_3.class, this.analyticsRequestFactoryProvider).put(StripeIntent.a_2.g_2.class, this.analyticsRequestFactoryProvider).put(StripeIntent.a_2.a_3.class, this.analyticsRequestFactoryProvider).put(StripeIntent.a_2.f_2.class, this.analyticsServiceProvider).put(StripeIntent.a_2.e_2.class, this.analyticsApiServiceProvider).put(StripeIntent.a_2.d_2.class, this.analyticsFetcherProvider).put(StripeIntent.a_2.c_2.class, this.analyticsRequestFactoryProvider).put(StripeIntent.a_2.i_2.class, this.analyticsRequestFactoryProvider).put(StripeIntent.a_2.h_2.b_2.class, this.paymentAnalyticsRequestRepositoryProvider).build();
            // Must stay the last step: it fills the delegate every earlier registry dependent
            // points to, and the registry it sets pulls in the base authenticator and payment
            // analytics service, which reach back to registryProvider.
            DelegateFactory.setDelegate(this.registryProvider, DoubleCheck.provider(ki.d_2.a(this.baseAuthenticatorProvider, this.paymentAnalyticsServiceProvider, this.stripeIntentRegistry)));
        }
    }
}
