package sj;

/** Stand-in for Stripe's analytics service type. */
public interface a_2 {
}
