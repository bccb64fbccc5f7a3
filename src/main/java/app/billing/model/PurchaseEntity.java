package app.billing.model;

import com.android.billingclient.api.Purchase;

/**
 * One stored row of a verified purchase: the purchase and one of its products with its type.
 */
public class PurchaseEntity {
    public final Purchase purchase;
    public final String productId;
    public final String productType;

    public PurchaseEntity(Purchase purchase, String productId, String productType) {
        this.purchase = purchase;
        this.productId = productId;
        this.productType = productType;
    }
}
