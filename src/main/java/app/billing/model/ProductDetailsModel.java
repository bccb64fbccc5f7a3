package app.billing.model;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * The stored part of a product's details: its type ("inapp" or "subs"), its price and, for a
 * subscription, the billing period of its base plan (ISO 8601, e.g. "P1M"; "" for in-app
 * products) and the free trial or introductory price of its first offer ("" / 0 when none).
 */
public class ProductDetailsModel {
    private final String productId;
    private final String productType;
    private String billingPeriod = "";
    private long priceAmountMicros;
    private String priceCurrencyCode = "";
    private String freeTrialPeriod = "";
    private long introductoryPriceAmountMicros;
    private String introductoryPricePeriod = "";
    private int introductoryPriceCycles;

    public ProductDetailsModel(ProductDetails details) {
        this.productId = details.getProductId();
        this.productType = details.getProductType();
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            // The last pricing phase of an offer is the base plan's recurring price; a phase
            // before it is a free trial when it costs nothing, else an introductory price.
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            ProductDetails.PricingPhase base = phases.get(phases.size() - 1);
            billingPeriod = base.getBillingPeriod();
            priceAmountMicros = base.getPriceAmountMicros();
            priceCurrencyCode = base.getPriceCurrencyCode();
            for (ProductDetails.PricingPhase phase : phases.subList(0, phases.size() - 1)) {
                if (phase.getPriceAmountMicros() == 0) {
                    freeTrialPeriod = phase.getBillingPeriod();
                } else {
                    introductoryPriceAmountMicros = phase.getPriceAmountMicros();
                    introductoryPricePeriod = phase.getBillingPeriod();
                    introductoryPriceCycles = phase.getBillingCycleCount();
                }
            }
        } else if (details.getOneTimePurchaseOfferDetails() != null) {
            priceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
    }

    public ProductDetailsModel(String productId, String productType, String billingPeriod, long priceAmountMicros,
                               String priceCurrencyCode, String freeTrialPeriod, long introductoryPriceAmountMicros,
                               String introductoryPricePeriod, int introductoryPriceCycles) {
        this.productId = productId;
        this.productType = productType;
        this.billingPeriod = billingPeriod;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.freeTrialPeriod = freeTrialPeriod;
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
        this.introductoryPricePeriod = introductoryPricePeriod;
        this.introductoryPriceCycles = introductoryPriceCycles;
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

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public int getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }
}
