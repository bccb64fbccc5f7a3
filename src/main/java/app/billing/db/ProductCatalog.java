/*
 * Stores and reads product details in the products table through the shared open helper.
 * saveProduct writes every field of a ProductDetailsModel as one row keyed by product id,
 * replacing any earlier row. getProductDetails reads the row back, column by column in the same
 * order, to rebuild the model, and getProductType reads only the type from it.
 */
package app.billing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.billing.model.ProductDetailsModel;

/**
 * The products table of the billing database: type, billing period and prices of each product id.
 */
public class ProductCatalog {
    private final SQLiteOpenHelper helper;

    public ProductCatalog(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void saveProduct(ProductDetailsModel product) {
        ContentValues values = new ContentValues();
        values.put("product_id", product.getProductId());
        values.put("product_type", product.getProductType());
        values.put("billing_period", product.getBillingPeriod());
        values.put("price_micros", product.getPriceAmountMicros());
        values.put("currency", product.getPriceCurrencyCode());
        values.put("free_trial_period", product.getFreeTrialPeriod());
        values.put("intro_price_micros", product.getIntroductoryPriceAmountMicros());
        values.put("intro_period", product.getIntroductoryPricePeriod());
        values.put("intro_cycles", product.getIntroductoryPriceCycles());
        // CONFLICT_REPLACE removes the old row for this product id and inserts the new one, so
        // saving a product twice keeps only the latest details.
        helper.getWritableDatabase().insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ProductDetailsModel getProductDetails(String productId) {
        // The order of columns in this projection is the index order read below: index 0 is
        // product_type, 2 is price_micros and 7 is intro_cycles.
        try (Cursor cursor = helper.getReadableDatabase().query("products",
                new String[]{"product_type", "billing_period", "price_micros", "currency", "free_trial_period",
                        "intro_price_micros", "intro_period", "intro_cycles"}, "product_id = ?", new String[]{productId},
                null, null, null)) {
            // No row for the id gives null rather than a model with defaults. Only the first row
            // is read, and since product_id is the primary key there is at most one.
            return cursor.moveToFirst()
                    ? new ProductDetailsModel(productId, cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                    cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6), cursor.getInt(7))
                    : null;
        }
    }

    public String getProductType(String productId) {
        ProductDetailsModel product = getProductDetails(productId);
        // Gives null both when the product was never saved and when its stored type is null.
        return product == null ? null : product.getProductType();
    }
}
