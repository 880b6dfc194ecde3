/*
 * Keeps the product catalogue in MAGAZYN_TOWAROW, looked up by barcode, symbol or name. Together,
 * markAllUnused, upsert and deleteUnused let a reload drop products it no longer contains: every
 * row is set to AKUALNY 0, each product written by upsert goes back to 1, and rows still at 0 are
 * deleted. upsert, deleteUnused and the transaction helpers neither lock nor open the connection,
 * so they act on whatever connection is open. The lookup methods take the lock and open and close
 * it themselves.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.CsvProductParser;
import app.model.Product;
import util.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class GoodsDao extends DatabaseManager {


    /**
     * Selected in this order by each product query; search appends its priority column after them.
     */
    public static final String[] COLUMNS = {
            "ID", "KOD_KRESKOWY", "SYMBOL",  "NAZWA", "STAN_MAGAZYNU",
            "CENA_SPRZEDAZY", "CENA_ZAKUPU_NETTO", "CENA_ZAKUPU_BRUTTO", "DODATKOWE_INFO", "AKUALNY"
    };

    public GoodsDao(Context context) {
        super(context);
    }

    /**
     * Starts a transaction only when a connection is already open; it never opens one itself.
     */
    public void beginTransaction() {
        if (database != null && database.isOpen()) {
            database.beginTransaction();
        }
    }

    /**
     * Removes products whose AKUALNY is still 0, meaning upsert has not written them since
     * markAllUnused; it needs an open connection.
     */
    public void deleteUnused() {
        database.delete("MAGAZYN_TOWAROW", "AKUALNY=?", new String[]{"0"});
    }

    /**
     * Ends the current transaction, committing it if setTransactionSuccessful was called and
     * rolling it back otherwise. The inTransaction check makes a call with no open transaction do
     * nothing.
     */
    public void endTransaction() {
        if (database != null && database.isOpen()) {
            if(database.inTransaction()){
                database.endTransaction();
            }
        }
    }

    /**
     * Updates every row with the product's barcode and inserts a new row when none matched.
     * Returns the number of updated rows, not a row id, so 0 means an insert was attempted.
     */
    public long upsert(Product product) {
        ContentValues values = new ContentValues();
        values.put("SYMBOL", product.getSymbol());
        values.put("KOD_KRESKOWY", product.getBarcode());
        values.put("NAZWA", product.getName());
        values.put("STAN_MAGAZYNU", ValueFormatter.toPlainStringOrNull(product.getStock()));
        values.put("CENA_SPRZEDAZY", ValueFormatter.toPlainStringOrNull(product.getSellPrice()));
        values.put("CENA_ZAKUPU_NETTO", ValueFormatter.toPlainStringOrNull(product.getPurchaseNet()));
        values.put("CENA_ZAKUPU_BRUTTO", ValueFormatter.toPlainStringOrNull(product.getPurchaseGross()));
        values.put("DODATKOWE_INFO", product.getExtraInfo());
        // Flags the row as present in the current load so deleteUnused keeps it.
        values.put("AKUALNY", 1);
        long res = database.update("MAGAZYN_TOWAROW", values, "KOD_KRESKOWY=?", new String[]{
                product.getBarcode()
        });
        if (res == 0) {
            database.insert("MAGAZYN_TOWAROW", null, values);
        }
        return res;
    }

    /**
     * Returns the product with exactly this barcode, or null; if several rows share it, only the
     * first cursor row is used.
     */
    public Product findByCode(String code) {
        synchronized (DatabaseManager.lock) {
            Product product = null;
            Cursor cursor = null;
            try {
                open();
                cursor = database.rawQuery("Select " +
                        join(COLUMNS) + " FROM MAGAZYN_TOWAROW where KOD_KRESKOWY= ?", new String[]{
                        code
                });
                if (cursor != null && cursor.moveToFirst()) {
                    product = CsvProductParser.productFromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return product;
        }
    }

    /**
     * Returns the first product whose barcode starts with code, or null. The order among several
     * matches is not specified, and % or _ inside code act as LIKE wildcards.
     */
    public Product findByCodePrefix(String code) {
        synchronized (DatabaseManager.lock) {
            Product product = null;
            Cursor cursor = null;
            try {
                open();
                cursor = database.rawQuery("Select " +
                        join(COLUMNS) + " FROM MAGAZYN_TOWAROW where KOD_KRESKOWY like ?", new String[]{
                        code + "%"
                });
                if (cursor != null && cursor.moveToFirst()) {
                    product = CsvProductParser.productFromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return product;
        }
    }

    /**
     * Ranks products against free text and returns one zero-based page of 50 results, so page 1
     * uses OFFSET 50.
     */
    public List<Product> search(String text, int page) {
        List<Product> goods = new ArrayList<Product>();
        // Doubling single quotes keeps the text inside the quoted literals spliced into the
        // subqueries below.
        text = text.replaceAll("'", "''");
        synchronized (DatabaseManager.lock) {
            Cursor cursor = null;
            try {
                open();
                // exact 10
                String exactSubquery = "Select " +
                        join(COLUMNS) + " , 10 priority FROM MAGAZYN_TOWAROW " +
                        "where KOD_KRESKOWY LIKE '" + text + "' " +
                        "OR SYMBOL LIKE '" + text + "' " +
                        "OR NAZWA LIKE '" + text + "'";

                // name starts with, code starts or ends with 1
                String startsWithSubquery = "Select " +
                        join(COLUMNS) + " , 1 priority FROM MAGAZYN_TOWAROW " +
                        "where NAZWA LIKE '" + text + "%' " +
                        "OR KOD_KRESKOWY LIKE '%" + text + "' " +
                        "OR KOD_KRESKOWY LIKE '" + text + "%'";

                // name contains 2
                String namePartialSubquery = "Select " +
                        join(COLUMNS) + " , 2 priority FROM MAGAZYN_TOWAROW " +
                        "where NAZWA LIKE '%" + text + "%'";

                // symbol contains 3
                String codePartialSubquery = "Select " +
                        join(COLUMNS) + " , 3 priority FROM MAGAZYN_TOWAROW " +
                        "where SYMBOL LIKE '%" + text + "%'";

                // whole query: priorities summed per product
                String stmt =
                        "SELECT " + join(COLUMNS) + ", sum(priority) as prio \n" +
                                "FROM \n" +
                                "        (\n" +
                                exactSubquery +
                                "            UNION all\n" +
                                startsWithSubquery +
                                "            UNION all\n" +
                                namePartialSubquery +
                                "            UNION all\n" +
                                codePartialSubquery +
                                "        ) dum\n" +
                                "GROUP BY ID ORDER BY prio desc, NAZWA Limit 50 OFFSET " + (page * 50);

                // UNION ALL keeps one row per matching subquery, and GROUP BY ID adds their
                // weights. A product whose name equals the text scores 10 (exact) + 1 (name starts
                // with) + 2 (name contains) = 13, plus 3 more if its symbol contains the text.
                // Ties are ordered by NAZWA.
                cursor = database.rawQuery(stmt, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Product product = CsvProductParser.productFromCursor(cursor);
                        goods.add(product);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }

            return goods;
        }
    }

    /**
     * Marks the open transaction for commit; without this call, endTransaction rolls back.
     */
    public void setTransactionSuccessful() {
        if (database != null && database.isOpen() && database.inTransaction()) {
            database.setTransactionSuccessful();
        }
    }

    /**
     * Sets AKUALNY to 0 on every product, taking the lock and running its own open/close cycle.
     */
    public void markAllUnused() {
        synchronized (DatabaseManager.lock) {
            open();
            ContentValues values = new ContentValues();
            values.put("AKUALNY", 0);
            database.update("MAGAZYN_TOWAROW", values, null, null);
            close();
        }
    }
}
