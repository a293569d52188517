package li;

import java.util.Arrays;

import javax.inject.Provider;

/** Stand-in for Stripe's analytics request repository factory: its repository holds its inputs' current values. */
public final class c_2 {
    public static Provider a(Provider... inputs) {
        return () -> Arrays.stream(inputs).map(Provider::get).toList();
    }
}
