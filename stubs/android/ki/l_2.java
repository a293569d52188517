package ki;

import java.util.Arrays;
import java.util.List;

/** Stand-in for Stripe's payment launcher registry (Stripe's service can't be reached here): holds what it is built from. */
public final class l_2 {
    public final List<Object> inputs;

    public l_2(Object... inputs) {
        this.inputs = Arrays.asList(inputs);
    }
}
