package payments.injection;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.payments.paymentlauncher.PaymentLauncherViewModel;

/** Builds one payment launcher view model from its parent component. */
public interface PaymentLauncherViewModelSubcomponent {
    PaymentLauncherViewModel viewModel();

    interface Builder {
        Builder enableLogging(boolean enableLogging);

        Builder savedStateHandle(SavedStateHandle savedStateHandle);

        PaymentLauncherViewModelSubcomponent build();
    }
}
