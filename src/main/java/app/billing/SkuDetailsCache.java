package app.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the latest ProductDetails answered by the store, by product id.
 */
public class SkuDetailsCache {
    private final Map<String, ProductDetails> details = new HashMap<>();

    public void store(List<ProductDetails> list) {
        if (list != null) {
            for (ProductDetails productDetails : list) {
                details.put(productDetails.getProductId(), productDetails);
            }
        }
    }
}
