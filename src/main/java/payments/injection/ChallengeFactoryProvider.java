package payments.injection;

import android.app.Application;

/**
 * Being abstract, it is never instantiated directly; create() forwards to the given factory
 * instance.
 */
public abstract class ChallengeFactoryProvider implements rl.e_2 {
    public static tj.z_2 create(ThreeDs2ChallengeFactory instance, Application application, com.stripe.android.payments.core.authentication.threeds2.c_2.a_2 args, yl.g_2 workContext) {
        return (tj.z_2) rl.h_2.d(instance.create(application, args, workContext));
    }
}
