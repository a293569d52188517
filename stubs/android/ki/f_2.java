package ki;

import java.util.Arrays;

import javax.inject.Provider;

/** Stand-in for a Stripe authenticator factory: its authenticator holds its inputs' current values. */
public final class f_2 {
    public static Provider a(Provider... inputs) {
        return () -> Arrays.stream(inputs).map(Provider::get).toList();
    }
}
