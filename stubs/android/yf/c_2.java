package yf;

import javax.inject.Provider;

/** Stand-in for Stripe's logger factory: provides a logger that is on when logging is enabled. */
public final class c_2 {
    public static Provider a(a_2 module, Provider enableLogging) {
        return () -> new vf.d_2((Boolean) enableLogging.get());
    }
}
