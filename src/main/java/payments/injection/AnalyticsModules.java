package payments.injection;

import android.content.Context;

public abstract class AnalyticsModules {
    /**
     * Shared instance; the null marker only selects the public constructor.
     */
    public static final ModuleFactories moduleFactories = new ModuleFactories(null);

    public static final class ModuleFactories {
        private ModuleFactories() {
        }

        public ModuleFactories(hm.k_2 marker) {
            this();
        }

        public final tj.f0_2 provideStripeRepository() {
            return new tj.f0_2();
        }

        /**
         * Builds a new sj.b_2 on every call; context and workContext go through hm.t_2.h first.
         */
        public final sj.a_2 provideAnalyticsService(Context context, boolean enableLogging, yl.g_2 workContext) {
            hm.t_2.h(context, "context");
            hm.t_2.h(workContext, "workContext");
            return new sj.b_2(context, enableLogging, workContext);
        }
    }
}
