/*
 * Supplies the objects behind two Dagger providers through one shared, stateless ModuleFactories
 * instance: ModuleProvider uses the tj.f0_2 method and AnalyticsServiceProvider uses
 * provideAnalyticsService. Each method constructs a fresh object per call, so any reuse is left to
 * the callers.
 */
package payments.injection;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

public abstract class AnalyticsModules {
    public static final ModuleFactories moduleFactories = new ModuleFactories(null);

    public static final class ModuleFactories {
        private ModuleFactories() {
        }

        /**
         * The marker argument is ignored; it only lets the static field create the instance with
         * null while the no-argument constructor stays private.
         */
        public ModuleFactories(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A new tj.f0_2 each time; PaymentAnalyticsComponents keeps it to one per component by
         * wrapping ModuleProvider in DoubleCheck.
         */
        public final tj.f0_2 provideStripeRepository() {
            return new tj.f0_2();
        }

        /**
         * Builds a new sj.b_2 on every call; context and workContext go through Intrinsics.checkNotNullParameter first.
         */
        public final sj.a_2 provideAnalyticsService(Context context, boolean enableLogging, CoroutineContext workContext) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(workContext, "workContext");
            return new sj.b_2(context, enableLogging, workContext);
        }
    }
}
