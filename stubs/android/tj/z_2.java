package tj;

/** Stand-in for the Stripe 3DS2 SDK's challenge transaction, created by the service it came from. */
public record z_2(a0_2 service) {
}
