/*
 * Builds the payment launcher Dagger graph and a per-view-model subcomponent. builder() yields a
 * LauncherComponentBuilder that collects eight required inputs and creates a
 * LauncherComponentImpl, which turns them into providers and also keeps several raw values to
 * construct the repository and request executor directly. inject() gives a
 * PaymentLauncherViewModel.b_2 a provider of subcomponent builders; each builder, given a logging
 * flag and a SavedStateHandle, yields a subcomponent whose viewModel() assembles a new
 * PaymentLauncherViewModel from new per-call objects and the parent's cached ones.
 */
package payments.injection;

import androidx.lifecycle.SavedStateHandle;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

import android.content.Context;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.payments.paymentlauncher.PaymentLauncherViewModel;

import java.util.Map;
import java.util.Set;

public abstract class PaymentLauncherComponents {
    public static PaymentLauncherComponent.Builder builder() {
        // Each call returns a new builder; calling build() twice on one builder yields two
        // independent components.
        return new LauncherComponentBuilder();
    }

    /**
     * All eight setters are required by build(). threeDsRetryPolicy is kept apart from
     * analyticsRequestRetryPolicy even though both have type Function0.
     */
    private static final class LauncherComponentBuilder implements PaymentLauncherComponent.Builder {
        private Context context;
        private Boolean enableLogging;
        private Set productUsage;

        private Function0 analyticsRequestRetryPolicy;
        private Function0 threeDsRetryPolicy;
        private PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory;
        private CoroutineContext workContext;
        private CoroutineContext uiWorkContext;

        private LauncherComponentBuilder() {
        }

        @Override
        public LauncherComponentBuilder enableLogging(boolean enableLogging) {
            // Boolean.valueOf never returns null, so this check cannot fail; the setter only has
            // to be called so build() finds the field set.
            this.enableLogging = Preconditions.checkNotNull(Boolean.valueOf(enableLogging));
            return this;
        }

        @Override
        public LauncherComponentBuilder uiWorkContext(CoroutineContext uiWorkContext) {
            this.uiWorkContext = Preconditions.checkNotNull(uiWorkContext);
            return this;
        }

        @Override
        public LauncherComponentBuilder productUsage(Set productUsage) {
            this.productUsage = Preconditions.checkNotNull(productUsage);
            return this;
        }

        @Override
        public LauncherComponentBuilder context(Context context) {
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public LauncherComponentBuilder analyticsRequestRetryPolicy(Function0 analyticsRequestRetryPolicy) {
            this.analyticsRequestRetryPolicy = Preconditions.checkNotNull(analyticsRequestRetryPolicy);
            return this;
        }

        @Override
        public LauncherComponentBuilder threeDsRetryPolicy(Function0 threeDsRetryPolicy) {
            this.threeDsRetryPolicy = Preconditions.checkNotNull(threeDsRetryPolicy);
            return this;
        }

        @Override
        public LauncherComponentBuilder paymentAnalyticsRequestFactory(PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory) {
            this.paymentAnalyticsRequestFactory = Preconditions.checkNotNull(paymentAnalyticsRequestFactory);
            return this;
        }

        @Override
        public LauncherComponentBuilder workContext(CoroutineContext workContext) {
            this.workContext = Preconditions.checkNotNull(workContext);
            return this;
        }

        @Override
        public PaymentLauncherComponent build() {
            // Any setter left uncalled leaves its field null and stops the build here, at the
            // first such field in this order.
            Preconditions.checkBuilderRequirement(this.context, Context.class);
            Preconditions.checkBuilderRequirement(this.enableLogging, Boolean.class);
            Preconditions.checkBuilderRequirement(this.uiWorkContext, CoroutineContext.class);
            Preconditions.checkBuilderRequirement(this.workContext, CoroutineContext.class);
            Preconditions.checkBuilderRequirement(this.paymentAnalyticsRequestFactory, PaymentAnalyticsRequestFactory.class);
            Preconditions.checkBuilderRequirement(this.analyticsRequestRetryPolicy, Function0.class);
            Preconditions.checkBuilderRequirement(this.threeDsRetryPolicy, Function0.class);
            Preconditions.checkBuilderRequirement(this.productUsage, Set.class);
            // Order must match the LauncherComponentImpl constructor, which takes uiWorkContext
            // before workContext, the reverse of the analytics component. Both are CoroutineContext, so a
            // swap still compiles.
            return new LauncherComponentImpl(new PaymentLauncherModule(), new yf.a_2(), this.context, this.enableLogging, this.uiWorkContext, this.workContext, this.paymentAnalyticsRequestFactory, this.analyticsRequestRetryPolicy, this.threeDsRetryPolicy, this.productUsage);
        }
    }

    /**
     * Holds one launcher graph. Values that the helper methods below pass straight to constructors
     * are kept as plain fields as well as providers, since those helpers build their objects
     * directly rather than through a provider.
     */
    private static final class LauncherComponentImpl implements PaymentLauncherComponent {
        /**
         * Captured by the subcomponent builder provider so every builder and view model reads this
         * component's providers.
         */
        private final LauncherComponentImpl component;

        private Provider contextProvider;
        private Provider enableLoggingProvider;
        private Provider uiWorkContextProvider;
        private Provider workContextProvider;
        private Provider paramsProvider;
        private Provider paymentAnalyticsRequestFactoryProvider;
        private Provider analyticsRequestRetryPolicyProvider;
        private Provider productUsageProvider;
        private Provider launcherContextProvider;
        private Provider registryProvider;
        private Provider viewModelSubcomponentBuilderProvider;
        private Provider analyticsModuleProvider;
        private Provider handlerProvider;
        private Provider threeDsRetryPolicyProvider;
        private Provider requestExecutorProvider;
        private Provider repositoryProvider;
        private Provider intentConfirmationProvider;
        private Provider intentStatusProvider;

        private final Context context;
        private final Function0 analyticsRequestRetryPolicy;
        private final CoroutineContext uiWorkContext;
        private final Set productUsage;
        private final PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory;
        private final CoroutineContext workContext;
        private final PaymentLauncherModule module;

        private LauncherComponentImpl(PaymentLauncherModule module, yf.a_2 analyticsModule, Context context, Boolean enableLogging, CoroutineContext uiWorkContext, CoroutineContext workContext, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, Function0 analyticsRequestRetryPolicy, Function0 threeDsRetryPolicy, Set productUsage) {
            this.component = this;

            this.context = context;
            this.analyticsRequestRetryPolicy = analyticsRequestRetryPolicy;
            this.uiWorkContext = uiWorkContext;
            this.productUsage = productUsage;
            this.paymentAnalyticsRequestFactory = paymentAnalyticsRequestFactory;
            this.workContext = workContext;
            this.module = module;
            initialize(module, analyticsModule, context, enableLogging, uiWorkContext, workContext, paymentAnalyticsRequestFactory, analyticsRequestRetryPolicy, threeDsRetryPolicy, productUsage);
        }

        private boolean isRequestUnderSdkLimit() {
            // Asked anew on each call, so every view model built gets the module's current answer
            // for the stored context.
            return this.module.isRequestUnderSdkLimit(this.context);
        }

        private cg.k_2 analyticsRequestExecutor() {
            // A new cg.k_2 per call, over the cached analytics module and uiWorkContext.
            return new cg.k_2((vf.d_2) this.analyticsModuleProvider.get(), this.uiWorkContext);
        }

        private com.stripe.android.networking.a_2 stripeRepository() {
            // A new repository per call, with its own new request executor; it takes the same
            // inputs in the same order as repositoryProvider in initialize but is constructed
            // directly rather than through it.
            return new com.stripe.android.networking.a_2(this.context, this.analyticsRequestRetryPolicy, this.uiWorkContext, this.productUsage, this.paymentAnalyticsRequestFactory, analyticsRequestExecutor(), (vf.d_2) this.analyticsModuleProvider.get());
        }

        private void initialize(PaymentLauncherModule module, yf.a_2 analyticsModule, Context context, Boolean enableLogging, CoroutineContext uiWorkContext, CoroutineContext workContext, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, Function0 analyticsRequestRetryPolicy, Function0 threeDsRetryPolicy, Set productUsage) {
            this.contextProvider = InstanceFactory.create(context);
            this.enableLoggingProvider = InstanceFactory.create(enableLogging);
            this.uiWorkContextProvider = InstanceFactory.create(uiWorkContext);
            this.workContextProvider = InstanceFactory.create(workContext);
            // The params map comes from the module once per component; viewModel() casts it to
            // Map.
            this.paramsProvider = DoubleCheck.provider(ParamsMapFactory.create(module));
            this.paymentAnalyticsRequestFactoryProvider = InstanceFactory.create(paymentAnalyticsRequestFactory);
            this.analyticsRequestRetryPolicyProvider = InstanceFactory.create(analyticsRequestRetryPolicy);
            this.productUsageProvider = InstanceFactory.create(productUsage);
            // Not memoized here; only the registry provider below uses it.
            this.launcherContextProvider = LauncherContextFactory.create(module, this.contextProvider);
            // Every provider it takes is assigned above, so it may come before
            // analyticsModuleProvider, which it does not use.
            this.registryProvider = DoubleCheck.provider(LauncherRegistryFactory.create(module, this.contextProvider, this.enableLoggingProvider, this.uiWorkContextProvider, this.workContextProvider, this.paramsProvider, this.paymentAnalyticsRequestFactoryProvider, this.analyticsRequestRetryPolicyProvider, this.productUsageProvider, this.launcherContextProvider));
            // Hands out a new subcomponent builder on every get(), each tied to this component, so
            // view models built through it share this component's cached objects.
            this.viewModelSubcomponentBuilderProvider = new Provider() {
                @Override
                public PaymentLauncherViewModelSubcomponent.Builder get() {
                    return new ViewModelSubcomponentBuilder(LauncherComponentImpl.this.component);
                }
            };
            // Used by the request executor, repository, confirmation and status providers and by
            // the helper methods, so DoubleCheck keeps them all on one analytics module instance.
            this.analyticsModuleProvider = DoubleCheck.provider(yf.c_2.a(analyticsModule, this.enableLoggingProvider));
            this.handlerProvider = DoubleCheck.provider(LauncherHandlerFactory.create(module, this.contextProvider));
            this.threeDsRetryPolicyProvider = InstanceFactory.create(threeDsRetryPolicy);
            // Given uiWorkContext rather than workContext, unlike the analytics component's
            // executor.
            this.requestExecutorProvider = cg.l_2.a(this.analyticsModuleProvider, this.uiWorkContextProvider);
            // Not wrapped in DoubleCheck; the confirmation and status providers below both take
            // it.
            this.repositoryProvider = di.k_2.a(this.contextProvider, this.analyticsRequestRetryPolicyProvider, this.uiWorkContextProvider, this.productUsageProvider, this.paymentAnalyticsRequestFactoryProvider, this.requestExecutorProvider, this.analyticsModuleProvider);
            // Both this and the status provider are memoized and reach the view model as Lazy, so
            // neither is created until first used, after which every view model of this component
            // gets the same one.
            this.intentConfirmationProvider = DoubleCheck.provider(ei.h_2.a(this.contextProvider, this.analyticsRequestRetryPolicyProvider, this.repositoryProvider, this.analyticsModuleProvider, this.uiWorkContextProvider));
            this.intentStatusProvider = DoubleCheck.provider(ei.k_2.a(this.contextProvider, this.analyticsRequestRetryPolicyProvider, this.repositoryProvider, this.analyticsModuleProvider, this.uiWorkContextProvider));
        }

        @Override
        public ki.l_2 paymentLauncherRegistry() {
            return (ki.l_2) this.registryProvider.get();
        }

        @Override
        public void inject(PaymentLauncherViewModel.b_2 factory) {
            injectViewModel(factory);
        }

        private PaymentLauncherViewModel.b_2 injectViewModel(PaymentLauncherViewModel.b_2 instance) {
            com.stripe.android.payments.paymentlauncher.b_2.a(instance, this.viewModelSubcomponentBuilderProvider);
            return instance;
        }
    }

    /**
     * Collects the two per-view-model inputs; the parent component is fixed by the provider that
     * created the builder.
     */
    private static final class ViewModelSubcomponentBuilder implements PaymentLauncherViewModelSubcomponent.Builder {
        private Boolean enableLogging;
        private SavedStateHandle savedStateHandle;

        private final LauncherComponentImpl component;

        private ViewModelSubcomponentBuilder(LauncherComponentImpl launcherComponentImpl) {
            this.component = launcherComponentImpl;
        }

        @Override
        public ViewModelSubcomponentBuilder enableLogging(boolean enableLogging) {
            // As in the launcher builder, valueOf keeps this check from ever failing.
            this.enableLogging = Preconditions.checkNotNull(Boolean.valueOf(enableLogging));
            return this;
        }

        @Override
        public ViewModelSubcomponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
            this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
            return this;
        }

        @Override
        public PaymentLauncherViewModelSubcomponent build() {
            // Both inputs are required; build() throws if either setter was not called.
            Preconditions.checkBuilderRequirement(this.enableLogging, Boolean.class);
            Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
            return new ViewModelSubcomponentImpl(this.component, this.enableLogging, this.savedStateHandle);
        }
    }

    /**
     * One subcomponent per build(); it adds the logging flag and SavedStateHandle to the parent's
     * graph and reads the parent's providers and helpers directly.
     */
    private static final class ViewModelSubcomponentImpl implements PaymentLauncherViewModelSubcomponent {
        private final ViewModelSubcomponentImpl viewModelSubcomponent;
        private final Boolean enableLogging;
        private final SavedStateHandle savedStateHandle;
        private final LauncherComponentImpl component;
        private Provider viewModelDependencies;

        private ViewModelSubcomponentImpl(LauncherComponentImpl launcherComponentImpl, Boolean enableLogging, SavedStateHandle savedStateHandle) {
            this.viewModelSubcomponent = this;
            this.component = launcherComponentImpl;
            this.enableLogging = enableLogging;
            this.savedStateHandle = savedStateHandle;
            initialize(enableLogging, savedStateHandle);
        }

        private void initialize(Boolean enableLogging, SavedStateHandle savedStateHandle) {
            // Combines the parent's two retry-policy providers and is not wrapped in DoubleCheck.
            this.viewModelDependencies = cg.i_2.a(this.component.analyticsRequestRetryPolicyProvider, this.component.threeDsRetryPolicyProvider);
        }

        @Override
        public PaymentLauncherViewModel viewModel() {
            // Each call builds a new view model with a new repository and two new request
            // executors, one inside the repository and one passed directly, while registry,
            // handler and params are the parent's cached ones. The logging flag is this
            // subcomponent's, which can differ from the parent's, and the SDK-limit check runs at
            // this call.
            return new PaymentLauncherViewModel(this.enableLogging, this.component.stripeRepository(), (ki.l_2) this.component.registryProvider.get(), (ei.a_2) this.component.handlerProvider.get(), this.viewModelDependencies, (Map) this.component.paramsProvider.get(), DoubleCheck.lazy(this.component.intentConfirmationProvider), DoubleCheck.lazy(this.component.intentStatusProvider), this.component.analyticsRequestExecutor(), this.component.paymentAnalyticsRequestFactory, this.component.workContext, this.savedStateHandle, this.component.isRequestUnderSdkLimit());
        }
    }
}
