/*
 * Opens one app-wide SQLite database with two tables, one of stored purchases and one of product
 * details, each keyed by product id. The DAO and catalog objects it returns wrap this same helper,
 * and isPurchased answers ownership by counting rows in purchases.
 */
package app.billing;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.billing.db.ProductCatalog;
import app.billing.db.PurchaseDao;

/**
 * Local SQLite store of the verified purchases (table purchases) and of the products' details
 * (table products). A product counts as purchased only while a row for it is in purchases.
 */
public class BillingDatabase extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BillingDatabase instance;

    private BillingDatabase(Context context) {
        // The application context keeps the helper from holding on to an activity. Version 1 is
        // the schema that onCreate builds.
        super(context.getApplicationContext(), "billing.db", null, 1);
    }

    /**
     * Because the method is synchronized, two threads calling it at the same time get the same
     * instance.
     */
    public static synchronized BillingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BillingDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // product_id is the primary key, so there is one row per product, and writes that use
        // CONFLICT_REPLACE overwrite that row.
        db.execSQL("CREATE TABLE purchases (product_id TEXT PRIMARY KEY, product_type TEXT, "
                + "purchase_token TEXT, original_json TEXT, signature TEXT, acknowledged INTEGER)");
        db.execSQL("CREATE TABLE products (product_id TEXT PRIMARY KEY, product_type TEXT, billing_period TEXT, "
                + "price_micros INTEGER, currency TEXT, free_trial_period TEXT, intro_price_micros INTEGER, "
                + "intro_period TEXT, intro_cycles INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public PurchaseDao purchaseDao() {
        return new PurchaseDao(this);
    }

    public ProductCatalog productCatalog() {
        return new ProductCatalog(this);
    }

    public boolean isPurchased(String productId) {
        // The id is passed as a bound argument rather than being put into the SQL text.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "purchases", "product_id = ?",
                new String[]{productId}) > 0;
    }
}
