package payments.injection;

import android.content.Context;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.payments.paymentlauncher.PaymentLauncherViewModel;

import java.util.Map;
import java.util.Set;

/**
 * Entry point for the payment launcher component; each call to builder() returns a new builder.
 */
public abstract class PaymentLauncherComponents {
    public static PaymentLauncherComponent.Builder builder() {
        return new LauncherComponentBuilder();
    }

    /**
     * All eight setters are required by build(). threeDsRetryPolicy is kept apart from
     * analyticsRequestRetryPolicy even though both have type gm.a_2.
     */
    private static final class LauncherComponentBuilder implements PaymentLauncherComponent.Builder {
        private Context context;
        private Boolean enableLogging;
        private Set productUsage;

        private gm.a_2 analyticsRequestRetryPolicy;
        private gm.a_2 threeDsRetryPolicy;
        private PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory;
        private yl.g_2 workContext;
        private yl.g_2 uiWorkContext;

        private LauncherComponentBuilder() {
        }

        @Override
        public LauncherComponentBuilder enableLogging(boolean enableLogging) {
            this.enableLogging = (Boolean) rl.h_2.b(Boolean.valueOf(enableLogging));
            return this;
        }

        @Override
        public LauncherComponentBuilder uiWorkContext(yl.g_2 uiWorkContext) {
            this.uiWorkContext = (yl.g_2) rl.h_2.b(uiWorkContext);
            return this;
        }

        @Override
        public LauncherComponentBuilder productUsage(Set productUsage) {
            this.productUsage = (Set) rl.h_2.b(productUsage);
            return this;
        }

        @Override
        public LauncherComponentBuilder context(Context context) {
            this.context = (Context) rl.h_2.b(context);
            return this;
        }

        @Override
        public LauncherComponentBuilder analyticsRequestRetryPolicy(gm.a_2 analyticsRequestRetryPolicy) {
            this.analyticsRequestRetryPolicy = (gm.a_2) rl.h_2.b(analyticsRequestRetryPolicy);
            return this;
        }

        @Override
        public LauncherComponentBuilder threeDsRetryPolicy(gm.a_2 threeDsRetryPolicy) {
            this.threeDsRetryPolicy = (gm.a_2) rl.h_2.b(threeDsRetryPolicy);
            return this;
        }

        @Override
        public LauncherComponentBuilder paymentAnalyticsRequestFactory(PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory) {
            this.paymentAnalyticsRequestFactory = (PaymentAnalyticsRequestFactory) rl.h_2.b(paymentAnalyticsRequestFactory);
            return this;
        }

        @Override
        public LauncherComponentBuilder workContext(yl.g_2 workContext) {
            this.workContext = (yl.g_2) rl.h_2.b(workContext);
            return this;
        }

        @Override
        public PaymentLauncherComponent build() {
            rl.h_2.a(this.context, Context.class);
            rl.h_2.a(this.enableLogging, Boolean.class);
            rl.h_2.a(this.uiWorkContext, yl.g_2.class);
            rl.h_2.a(this.workContext, yl.g_2.class);
            rl.h_2.a(this.paymentAnalyticsRequestFactory, PaymentAnalyticsRequestFactory.class);
            rl.h_2.a(this.analyticsRequestRetryPolicy, gm.a_2.class);
            rl.h_2.a(this.threeDsRetryPolicy, gm.a_2.class);
            rl.h_2.a(this.productUsage, Set.class);
            // Order must match the LauncherComponentImpl constructor, which takes uiWorkContext
            // before workContext, the reverse of the analytics component. Both are yl.g_2, so a
            // swap still compiles.
            return new LauncherComponentImpl(new PaymentLauncherModule(), new yf.a_2(), this.context, this.enableLogging, this.uiWorkContext, this.workContext, this.paymentAnalyticsRequestFactory, this.analyticsRequestRetryPolicy, this.threeDsRetryPolicy, this.productUsage);
        }
    }

    /**
     * Plain copies of several inputs are kept alongside their providers, because
     * stripeRepository() and analyticsRequestExecutor() build new objects from them on each call.
     */
    private static final class LauncherComponentImpl implements PaymentLauncherComponent {
        private final LauncherComponentImpl component;

        private sl.a_2 contextProvider;
        private sl.a_2 enableLoggingProvider;
        private sl.a_2 uiWorkContextProvider;
        private sl.a_2 workContextProvider;
        private sl.a_2 paramsProvider;
        private sl.a_2 paymentAnalyticsRequestFactoryProvider;
        private sl.a_2 analyticsRequestRetryPolicyProvider;
        private sl.a_2 productUsageProvider;
        private sl.a_2 launcherContextProvider;
        private sl.a_2 registryProvider;
        private sl.a_2 viewModelSubcomponentBuilderProvider;
        private sl.a_2 analyticsModuleProvider;
        private sl.a_2 handlerProvider;
        private sl.a_2 threeDsRetryPolicyProvider;
        private sl.a_2 requestExecutorProvider;
        private sl.a_2 repositoryProvider;
        private sl.a_2 intentConfirmationProvider;
        private sl.a_2 intentStatusProvider;

        private final Context context;
        private final gm.a_2 analyticsRequestRetryPolicy;
        private final yl.g_2 uiWorkContext;
        private final Set productUsage;
        private final PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory;
        private final yl.g_2 workContext;
        private final PaymentLauncherModule module;

        private LauncherComponentImpl(PaymentLauncherModule module, yf.a_2 analyticsModule, Context context, Boolean enableLogging, yl.g_2 uiWorkContext, yl.g_2 workContext, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, gm.a_2 analyticsRequestRetryPolicy, gm.a_2 threeDsRetryPolicy, Set productUsage) {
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

        /**
         * Evaluated each time a view model is created, not once per component.
         */
        private boolean isRequestUnderSdkLimit() {
            return this.module.isRequestUnderSdkLimit(this.context);
        }

        /**
         * Built on uiWorkContext; a new executor is created on every call.
         */
        private cg.k_2 analyticsRequestExecutor() {
            return new cg.k_2((vf.d_2) this.analyticsModuleProvider.get(), this.uiWorkContext);
        }

        /**
         * Reads analyticsModuleProvider, so it must not run before initialize has finished.
         */
        private com.stripe.android.networking.a_2 stripeRepository() {
            return new com.stripe.android.networking.a_2(this.context, this.analyticsRequestRetryPolicy, this.uiWorkContext, this.productUsage, this.paymentAnalyticsRequestFactory, analyticsRequestExecutor(), (vf.d_2) this.analyticsModuleProvider.get());
        }

        /**
         * Dependencies are assigned before the lines that read them. launcherContextProvider needs
         * contextProvider, and requestExecutorProvider needs analyticsModuleProvider.
         */
        private void initialize(PaymentLauncherModule module, yf.a_2 analyticsModule, Context context, Boolean enableLogging, yl.g_2 uiWorkContext, yl.g_2 workContext, PaymentAnalyticsRequestFactory paymentAnalyticsRequestFactory, gm.a_2 analyticsRequestRetryPolicy, gm.a_2 threeDsRetryPolicy, Set productUsage) {
            this.contextProvider = rl.f_2.a(context);
            this.enableLoggingProvider = rl.f_2.a(enableLogging);
            this.uiWorkContextProvider = rl.f_2.a(uiWorkContext);
            this.workContextProvider = rl.f_2.a(workContext);
            this.paramsProvider = rl.d_2.b(ParamsMapFactory.create(module));
            this.paymentAnalyticsRequestFactoryProvider = rl.f_2.a(paymentAnalyticsRequestFactory);
            this.analyticsRequestRetryPolicyProvider = rl.f_2.a(analyticsRequestRetryPolicy);
            this.productUsageProvider = rl.f_2.a(productUsage);
            this.launcherContextProvider = LauncherContextFactory.create(module, this.contextProvider);
            this.registryProvider = rl.d_2.b(LauncherRegistryFactory.create(module, this.contextProvider, this.enableLoggingProvider, this.uiWorkContextProvider, this.workContextProvider, this.paramsProvider, this.paymentAnalyticsRequestFactoryProvider, this.analyticsRequestRetryPolicyProvider, this.productUsageProvider, this.launcherContextProvider));
            // Returns a new subcomponent builder on every get(), each bound to this component.
            this.viewModelSubcomponentBuilderProvider = new sl.a_2() {
                @Override
                public PaymentLauncherViewModelSubcomponent.Builder get() {
                    return new ViewModelSubcomponentBuilder(LauncherComponentImpl.this.component);
                }
            };
            this.analyticsModuleProvider = rl.d_2.b(yf.c_2.a(analyticsModule, this.enableLoggingProvider));
            this.handlerProvider = rl.d_2.b(LauncherHandlerFactory.create(module, this.contextProvider));
            this.threeDsRetryPolicyProvider = rl.f_2.a(threeDsRetryPolicy);
            this.requestExecutorProvider = cg.l_2.a(this.analyticsModuleProvider, this.uiWorkContextProvider);
            // repositoryProvider feeds both intentConfirmationProvider and intentStatusProvider,
            // so it must stay above them.
            this.repositoryProvider = di.k_2.a(this.contextProvider, this.analyticsRequestRetryPolicyProvider, this.uiWorkContextProvider, this.productUsageProvider, this.paymentAnalyticsRequestFactoryProvider, this.requestExecutorProvider, this.analyticsModuleProvider);
            this.intentConfirmationProvider = rl.d_2.b(ei.h_2.a(this.contextProvider, this.analyticsRequestRetryPolicyProvider, this.repositoryProvider, this.analyticsModuleProvider, this.uiWorkContextProvider));
            this.intentStatusProvider = rl.d_2.b(ei.k_2.a(this.contextProvider, this.analyticsRequestRetryPolicyProvider, this.repositoryProvider, this.analyticsModuleProvider, this.uiWorkContextProvider));
        }

        @Override
        public ki.l_2 paymentLauncherRegistry() {
            return (ki.l_2) this.registryProvider.get();
        }

        @Override
        public void inject(PaymentLauncherViewModel.b_2 factory) {
            injectViewModel(factory);
        }

        /**
         * Hands the factory the provider of subcomponent builders rather than a built
         * subcomponent, and returns the same instance it was given.
         */
        private PaymentLauncherViewModel.b_2 injectViewModel(PaymentLauncherViewModel.b_2 instance) {
            com.stripe.android.payments.paymentlauncher.b_2.a(instance, this.viewModelSubcomponentBuilderProvider);
            return instance;
        }
    }

    /**
     * Both values are required by build(); the parent component is fixed at construction.
     */
    private static final class ViewModelSubcomponentBuilder implements PaymentLauncherViewModelSubcomponent.Builder {
        private Boolean enableLogging;
        private androidx.lifecycle.p0_2 savedStateHandle;

        private final LauncherComponentImpl component;

        private ViewModelSubcomponentBuilder(LauncherComponentImpl launcherComponentImpl) {
            this.component = launcherComponentImpl;
        }

        @Override
        public ViewModelSubcomponentBuilder enableLogging(boolean enableLogging) {
            this.enableLogging = (Boolean) rl.h_2.b(Boolean.valueOf(enableLogging));
            return this;
        }

        @Override
        public ViewModelSubcomponentBuilder savedStateHandle(androidx.lifecycle.p0_2 savedStateHandle) {
            this.savedStateHandle = (androidx.lifecycle.p0_2) rl.h_2.b(savedStateHandle);
            return this;
        }

        @Override
        public PaymentLauncherViewModelSubcomponent build() {
            rl.h_2.a(this.enableLogging, Boolean.class);
            rl.h_2.a(this.savedStateHandle, androidx.lifecycle.p0_2.class);
            return new ViewModelSubcomponentImpl(this.component, this.enableLogging, this.savedStateHandle);
        }
    }

    private static final class ViewModelSubcomponentImpl implements PaymentLauncherViewModelSubcomponent {
        private final ViewModelSubcomponentImpl viewModelSubcomponent;
        /**
         * Per-view-model values come from the builder; everything else is read from the parent
         * component.
         */
        private final Boolean enableLogging;
        private final androidx.lifecycle.p0_2 savedStateHandle;
        private final LauncherComponentImpl component;
        private sl.a_2 viewModelDependencies;

        private ViewModelSubcomponentImpl(LauncherComponentImpl launcherComponentImpl, Boolean enableLogging, androidx.lifecycle.p0_2 savedStateHandle) {
            this.viewModelSubcomponent = this;
            this.component = launcherComponentImpl;
            this.enableLogging = enableLogging;
            this.savedStateHandle = savedStateHandle;
            initialize(enableLogging, savedStateHandle);
        }

        /**
         * The parameters are not read; only the parent's two retry policies are used.
         */
        private void initialize(Boolean enableLogging, androidx.lifecycle.p0_2 savedStateHandle) {
            this.viewModelDependencies = cg.i_2.a(this.component.analyticsRequestRetryPolicyProvider, this.component.threeDsRetryPolicyProvider);
        }

        @Override
        public PaymentLauncherViewModel viewModel() {
            // Each call builds a new repository and request executor and re-evaluates
            // isRequestUnderSdkLimit. Argument order must match the PaymentLauncherViewModel
            // constructor.
            return new PaymentLauncherViewModel(this.enableLogging, this.component.stripeRepository(), (ki.l_2) this.component.registryProvider.get(), (ei.a_2) this.component.handlerProvider.get(), this.viewModelDependencies, (Map) this.component.paramsProvider.get(), rl.d_2.a(this.component.intentConfirmationProvider), rl.d_2.a(this.component.intentStatusProvider), this.component.analyticsRequestExecutor(), this.component.paymentAnalyticsRequestFactory, this.component.workContext, this.savedStateHandle, this.component.isRequestUnderSdkLimit());
        }
    }
}
