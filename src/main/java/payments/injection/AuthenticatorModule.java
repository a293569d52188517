package payments.injection;

/** Module of the analytics component that contributes the authenticator module factory. */
public class AuthenticatorModule {
}
