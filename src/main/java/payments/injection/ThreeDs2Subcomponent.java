/*
 * Declares a subcomponent whose builder takes a context, product usage, a retry policy, a logging
 * flag and a live-mode flag, and whose builder() returns a
 * ChallengeComponent.ChallengeComponentBuilder.
 */
package payments.injection;

import kotlin.jvm.functions.Function0;

import android.content.Context;

import java.util.Set;

public interface ThreeDs2Subcomponent {

    interface ThreeDs2ComponentBuilder {
        ThreeDs2ComponentBuilder context(Context context);

        ThreeDs2ComponentBuilder productUsage(Set productUsage);

        ThreeDs2Subcomponent build();

        ThreeDs2ComponentBuilder analyticsRequestRetryPolicy(Function0 analyticsRequestRetryPolicy);

        ThreeDs2ComponentBuilder enableLogging(boolean enableLogging);

        ThreeDs2ComponentBuilder isLiveMode(boolean isLiveMode);
    }

    ChallengeComponent.ChallengeComponentBuilder builder();
}
