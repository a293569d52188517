package vf;

/** Stand-in for Stripe's logger. */
public record d_2(boolean enabled) {
}
