/*
 * Checks its three arguments with Intrinsics, which throws a NullPointerException naming any null
 * parameter, then constructs a tj.a0_2 from the application, five values read from args and
 * workContext, and returns its a() result.
 */
package payments.injection;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;

public final class ThreeDs2ChallengeFactory {
    public final tj.z_2 create(Application application, com.stripe.android.payments.core.authentication.threeds2.c_2.a_2 args, CoroutineContext workContext) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(args, "args");
        Intrinsics.checkNotNullParameter(workContext, "workContext");
        return new tj.a0_2(application, args.n().b0(), args.k(), args.a().c().a(), args.c().a().g(), args.b(), workContext).a();
    }
}
