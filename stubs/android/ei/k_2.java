package ei;

import java.util.List;

import javax.inject.Provider;

/** Stand-in for Stripe's intent result processor factory: its processor holds its inputs' current values. */
public final class k_2 {
    public static Provider a(Provider context, Provider keyProvider, Provider repository, Provider logger, Provider workContext) {
        return () -> List.of(context.get(), keyProvider.get(), repository.get(), logger.get(), workContext.get());
    }
}
