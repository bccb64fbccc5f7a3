package app.billing;

/**
 * Hears the response code of a purchase flow launched by BillingManager.
 */
public interface PurchaseResponseListener {
    void onPurchaseResult(int responseCode);
}
