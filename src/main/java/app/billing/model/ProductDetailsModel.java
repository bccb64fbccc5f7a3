package app.billing.model;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * The stored part of a product's details: its type ("inapp" or "subs") and, for a subscription,
 * the billing period of its base plan (ISO 8601, e.g. "P1M"; "" for in-app products).
 */
public class ProductDetailsModel {
    private final String productId;
    private final String productType;
    private final String billingPeriod;

    public ProductDetailsModel(ProductDetails details) {
        this.productId = details.getProductId();
        this.productType = details.getProductType();
        String period = "";
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            // The last pricing phase of an offer is the base plan's recurring price.
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            period = phases.get(phases.size() - 1).getBillingPeriod();
        }
        this.billingPeriod = period;
    }

    public ProductDetailsModel(String productId, String productType, String billingPeriod) {
        this.productId = productId;
        this.productType = productType;
        this.billingPeriod = billingPeriod;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }
}
