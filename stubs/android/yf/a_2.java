package yf;

/** Stand-in for Stripe's logging module. */
public class a_2 {
}
