/*
 * Static entry that forwards an application, args and work context to a given
 * ThreeDs2ChallengeFactory and, through checkNotNullFromProvides, throws rather than return a null
 * tj.z_2.
 */
package payments.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;

import android.app.Application;

public abstract class ChallengeFactoryProvider implements Factory {
    public static tj.z_2 create(ThreeDs2ChallengeFactory instance, Application application, com.stripe.android.payments.core.authentication.threeds2.c_2.a_2 args, CoroutineContext workContext) {
        return Preconditions.checkNotNullFromProvides(instance.create(application, args, workContext));
    }
}
