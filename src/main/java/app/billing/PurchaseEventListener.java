package app.billing;

/**
 * Hears when a refresh of the purchases, or the purchase history query, has ended.
 */
public interface PurchaseEventListener {
    void onQueryComplete();

    void onHistoryComplete();
}
