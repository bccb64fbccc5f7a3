package app.billing;

/**
 * Hears when a billing query round has ended and the connection status messages.
 */
public interface BillingEventListener {
    void onSetupComplete();

    void onStatusChanged(String status);
}
