/*
 * Robolectric tests of the payment dependency graphs: the analytics component must give one shared
 * registry of authenticators, the launcher component must inject a factory whose subcomponent
 * builds view models sharing the launcher's registry and the values it was built with, and the
 * provider classes must build a new object on each get. The fields are the inputs both component
 * builders need.
 */
package payments.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.payments.paymentlauncher.PaymentLauncherViewModel;

import dagger.internal.InstanceFactory;
import java.util.HashMap;
import java.util.Set;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentComponentsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CoroutineContext work = EmptyCoroutineContext.INSTANCE;
    private final PaymentAnalyticsRequestFactory requestFactory = new PaymentAnalyticsRequestFactory();
    /**
     * Passed wherever the builders take a retry policy; it must later come back as the
     * repository's key provider.
     */
    private final Function0 key = () -> "pk_test";

    @Test
    public void analyticsComponentHandsOutOneRegistryOfAllAuthenticators() {
        PaymentAnalyticsComponent component = PaymentAnalyticsComponents.builder().context(context).paymentAnalyticsRequestFactory(requestFactory)
                .enableLogging(true).workContext(work).uiWorkContext(work).extraParams(new HashMap()).publishableKey("pk_test")
                .analyticsRequestRetryPolicy(key).productUsage(Set.of()).isLiveMode(false).build();
        // Two calls return the same object, so the registry is made once per component.
        assertSame(component.registry(), component.registry());
        assertEquals(10, component.registry().authenticators().size());
    }

    @Test
    public void launcherComponentInjectsViewModelsSharingItsRegistry() {
        // A builder missing required values fails at build() with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PaymentLauncherComponents.builder().context(context).build());
        PaymentLauncherComponent component = PaymentLauncherComponents.builder().context(context).enableLogging(false).uiWorkContext(work)
                .workContext(work).paymentAnalyticsRequestFactory(requestFactory).analyticsRequestRetryPolicy(key).threeDsRetryPolicy(key)
                .productUsage(Set.of("PaymentLauncher")).build();
        PaymentLauncherViewModel.b_2 factory = new PaymentLauncherViewModel.b_2();
        component.inject(factory);
        // After inject, the factory's subcomponentBuilders field yields a builder for the
        // view-model subcomponent.
        PaymentLauncherViewModelSubcomponent.Builder builder = (PaymentLauncherViewModelSubcomponent.Builder) factory.subcomponentBuilders.get();
        PaymentLauncherViewModel viewModel = builder.enableLogging(true).savedStateHandle(new SavedStateHandle()).build().viewModel();
        assertSame(component.paymentLauncherRegistry(), viewModel.registry());
        assertSame(key, viewModel.repository().keyProvider());
        assertEquals(Set.of("PaymentLauncher"), viewModel.repository().productUsage());
        // The intent status provider hands out one shared object.
        assertSame(viewModel.intentStatus().get(), viewModel.intentStatus().get());
    }

    @Test
    public void providersBuildANewObjectFromCurrentValuesOnEachGet() {
        AnalyticsServiceProvider provider = AnalyticsServiceProvider.create(InstanceFactory.create(context), InstanceFactory.create(true), InstanceFactory.create(work));
        // get() builds a value equal to one made from the same inputs, yet never the same object
        // twice.
        assertEquals(new sj.b_2(context, true, work), provider.get());
        assertNotSame(provider.get(), provider.get());
        // create() hands back one shared provider, while each get() from it is a new object.
        assertSame(ModuleProvider.create(), ModuleProvider.create());
        assertNotSame(ModuleProvider.create().get(), ModuleProvider.create().get());
    }
}
