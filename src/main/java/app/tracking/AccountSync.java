package app.tracking;

/**
 * Keeps the account's data on the server in step with the device: store rules, offer logs, trips
 * and local events. Each call posts one command to AppConfig.apiBaseUrl.
 */
public class AccountSync {

    // ---- Store rules ----

    // ---- Offer logs ----

    // ---- Trips ----

    // ---- Events ----
}
