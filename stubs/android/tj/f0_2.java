package tj;

/** Stand-in for the Stripe 3DS2 SDK's repository (Stripe's service can't be reached here). */
public class f0_2 {
}
