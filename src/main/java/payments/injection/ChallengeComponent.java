/*
 * Declares a Dagger component built from an Application, a SavedStateHandle and a threeds2 c_2.a_2
 * args object, which hands out the challenge activity's e_2 view model.
 */
package payments.injection;

import androidx.lifecycle.SavedStateHandle;

import android.app.Application;

public interface ChallengeComponent {

    interface ChallengeComponentBuilder {
        ChallengeComponentBuilder application(Application application);

        ChallengeComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle);

        ChallengeComponent build();

        ChallengeComponentBuilder args(com.stripe.android.payments.core.authentication.threeds2.c_2.a_2 args);
    }

    com.stripe.android.payments.core.authentication.threeds2.e_2 challengeActivityViewModel();
}
