package app.billing;

/**
 * State of the billing connection and of the current query round (see BillingManager.state).
 */
public enum BillingState {
    INITIALIZE,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
