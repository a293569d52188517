package cg;

import java.util.List;

import javax.inject.Provider;

/** Stand-in for Stripe's request options factory: its options hold both suppliers' current values. */
public final class i_2 {
    public static Provider a(Provider first, Provider second) {
        return () -> List.of(first.get(), second.get());
    }
}
