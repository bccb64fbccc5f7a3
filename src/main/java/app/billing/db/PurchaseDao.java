/*
 * Reads and writes the purchases table through the shared open helper. insert copies the token,
 * original JSON, signature and acknowledged flag of a Play Billing Purchase into a row keyed by
 * product id. The delete methods drop rows by product type, either all of them or all but a given
 * set of ids. getAll rebuilds Purchase objects from the stored JSON and signature. setAcknowledged
 * matches rows by purchase token, so it updates every product row that one purchase produced.
 */
package app.billing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import app.billing.model.PurchaseEntity;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The purchases table of the billing database: one row per purchased product id, with the
 * product's type ("inapp"/"subs") as its source.
 */
public class PurchaseDao {
    private final SQLiteOpenHelper helper;

    public PurchaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(PurchaseEntity entity) {
        ContentValues values = new ContentValues();
        values.put("product_id", entity.productId);
        values.put("product_type", entity.productType);
        values.put("purchase_token", entity.purchase.getPurchaseToken());
        values.put("original_json", entity.purchase.getOriginalJson());
        values.put("signature", entity.purchase.getSignature());
        values.put("acknowledged", entity.purchase.isAcknowledged());
        // A later purchase of the same product id replaces the earlier row, so the table keeps
        // only the latest purchase for each product.
        helper.getWritableDatabase().insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setAcknowledged(String purchaseToken, boolean acknowledged) {
        ContentValues values = new ContentValues();
        values.put("acknowledged", acknowledged);
        // Rows are matched by token, not by product id. A token with no stored row changes
        // nothing.
        helper.getWritableDatabase().update("purchases", values, "purchase_token = ?", new String[]{purchaseToken});
    }

    public void deleteBySource(String productType) {
        helper.getWritableDatabase().delete("purchases", "product_type = ?", new String[]{productType});
    }

    /**
     * Of the rows of one product type, keeps only those of the given product ids.
     */
    public void replaceForSource(String[] productIds, String productType) {
        // Slot 0 binds the product_type placeholder and the slots after it bind the NOT IN list.
        // For example, ids {"a","b"} with type "subs" give args {"subs","a","b"}.
        String[] args = new String[productIds.length + 1];
        args[0] = productType;
        System.arraycopy(productIds, 0, args, 1, productIds.length);
        // One placeholder per id, so two ids give "?,?", matching the args built above.
        String placeholders = TextUtils.join(",", Collections.nCopies(productIds.length, "?"));
        helper.getWritableDatabase().delete("purchases",
                "product_type = ? AND product_id NOT IN (" + placeholders + ")", args);
    }

    public List<PurchaseEntity> getAll() {
        List<PurchaseEntity> purchases = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query("purchases",
                new String[]{"product_id", "product_type", "original_json", "signature"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                try {
                    // Purchase parses the stored JSON here. The column indexes follow the
                    // projection above: 0 is product_id, 1 product_type, 2 original_json and 3
                    // signature.
                    purchases.add(new PurchaseEntity(new Purchase(cursor.getString(2), cursor.getString(3)),
                            cursor.getString(0), cursor.getString(1)));
                } catch (JSONException e) {
                    Log.e("PurchaseDao", "Stored purchase unreadable: " + e);
                }
            }
        }
        return purchases;
    }
}
