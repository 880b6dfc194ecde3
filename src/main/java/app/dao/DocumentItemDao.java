/*
 * Keeps the line items of documents in DOKUMENT_POZYCJE, each linked to its document by
 * DOKUMENT_ID and ordered by NR_KOLEJNY. saveItem inserts or updates depending on whether the item
 * already has an id, nextOrderNumber supplies the number for a new line, and renumber rewrites the
 * numbers to 1..n in their current order. The single-statement methods take DatabaseManager.lock
 * and open and close the connection around their query. renumber takes no lock of its own, so
 * other calls can run between its saves.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.DocumentLine;
import util.ValueFormatter;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class DocumentItemDao extends DatabaseManager {


    /**
     * Selected in this order by every item query, which is the column order DocumentLine's Cursor
     * constructor receives.
     */
    public static final String[] COLUMNS = {
            "ID", "DOKUMENT_ID", "KOD_KRESKOWY", "NAZWA", "STAN_MAGAZYNU",
            "CENA_SPRZEDAZY", "CENA_ZAKUPU_NETTO", "CENA_ZAKUPU_BRUTTO", "NR_KOLEJNY"
    };

    public DocumentItemDao(Context context) {
        super(context);
    }

    /**
     * Saves one line and returns its row id. An id of 0 means the line was never stored, so it is
     * inserted and the generated id (or -1 if the insert fails) is written back into the item. Any
     * other id updates that row.
     */
    public Long saveItem(DocumentLine item) {

        synchronized (DatabaseManager.lock) {
            Long id;
            try {
                open();
                ContentValues values = new ContentValues();
                values.put("KOD_KRESKOWY", item.getBarcode());
                values.put("DOKUMENT_ID", item.getDocumentId());
                // Null optional fields are left out of the values, so an update keeps the stored
                // value instead of clearing it and an insert leaves the column to the table.
                // Barcode and DOKUMENT_ID are always put, even when null.
                if (item.getName()!=null){
                    values.put("NAZWA", item.getName());
                }
                if (item.getStock() != null) {
                    values.put("STAN_MAGAZYNU", ValueFormatter.toPlainStringOrNull(item.getStock()));
                }
                if (item.getSellPrice() != null) {
                    values.put("CENA_SPRZEDAZY", ValueFormatter.toPlainStringOrNull(item.getSellPrice()));
                }
                if (item.getPurchaseNet() != null) {
                    values.put("CENA_ZAKUPU_NETTO", ValueFormatter.toPlainStringOrNull(item.getPurchaseNet()));
                }
                if (item.getPurchaseGross() != null) {
                    values.put("CENA_ZAKUPU_BRUTTO", ValueFormatter.toPlainStringOrNull(item.getPurchaseGross()));
                }
                if (item.getOrderNumber()!=null){
                    values.put("NR_KOLEJNY", item.getOrderNumber());
                }
                if (item.getId()!=0){
                    values.put("ID", item.getId());
                    database.update("DOKUMENT_POZYCJE", values, "ID= ?",
                            new String[]{
                                    String.valueOf(item.getId())});
                    id=item.getId();
                }else {
                    id = database.insert("DOKUMENT_POZYCJE", null, values);
                    item.setId(id);
                }
            } finally {
                close();
            }
            return id;
        }
    }

    /**
     * Counts the lines of a document. COUNT(*) always yields one row, so a document with no lines
     * gives 0; the starting 1 survives only if the query returns no row at all.
     */
    public Integer countByDocument(Long documentId) {
        synchronized (DatabaseManager.lock) {
            Cursor cursor=null;
            Integer amount = 1;
            try {
                open();
                String stmt = "SELECT COUNT(*)\n" +
                        "FROM DOKUMENT_POZYCJE\n" +
                        " where DOKUMENT_ID = " + documentId;
                cursor = database.rawQuery(stmt, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        amount = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return amount;
        }
    }

    public Integer nextOrderNumber(Long documentId) {
        synchronized (DatabaseManager.lock) {
            Cursor cursor=null;
            Integer amount = 1;
            try {
                open();
                String stmt = "SELECT MAX(NR_KOLEJNY)\n" +
                        "FROM DOKUMENT_POZYCJE\n" +
                        " where DOKUMENT_ID = " + documentId;
                cursor = database.rawQuery(stmt, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        amount = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return amount+1;
        }
    }

    /**
     * Returns an empty DocumentLine, not null, when no row has this ID.
     */
    public DocumentLine findById(long itemId) {
        synchronized (DatabaseManager.lock) {
            DocumentLine item = new DocumentLine();
            Cursor cursor = null;
            try {
                open();
                String columns = join(COLUMNS);
                String stmt = "SELECT " + columns + " \n" +
                        "FROM DOKUMENT_POZYCJE\n" +
                        " where ID = " + itemId;
                cursor = database.rawQuery(stmt, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        item = new DocumentLine(cursor);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return item;
        }
    }

    /**
     * All lines of the document, with no limit.
     */
    public  List<DocumentLine> findByDocument(long documentId) {
        return findByDocumentLimit(documentId, null);
    }

    /**
     * Returns the document's lines in NR_KOLEJNY order. A null limit reads all of them, and a
     * limit of 3 returns only the first three.
     */
    public  List<DocumentLine> findByDocumentLimit(long documentId, Integer limit) {
        synchronized (DatabaseManager.lock) {
            List<DocumentLine> items = new LinkedList<DocumentLine>();
            Cursor cursor = null;
            try {
                open();
                String columns = join(COLUMNS);
                String stmt = "SELECT " + columns + " \n" +
                        "FROM DOKUMENT_POZYCJE\n" +
                        " where DOKUMENT_ID = " + documentId + "\n ORDER BY NR_KOLEJNY";
                if (limit!=null){
                    stmt+=" LIMIT " + limit;
                }
                cursor = database.rawQuery(stmt, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        DocumentLine item = new DocumentLine(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return items;
        }
    }

    /**
     * Sums STAN_MAGAZYNU over the document's lines, multiplying each by sign. The sign is spliced
     * into the SQL as text, so -1 gives the negated total. The single SUM row is parsed with
     * ValueFormatter.parseDecimal; ZERO is kept only if the cursor yields no row.
     */
    public  BigDecimal sumStock(long documentId, String sign) {
        synchronized (DatabaseManager.lock) {
            Cursor cursor  = null;
            BigDecimal amount = BigDecimal.ZERO;
            try {
                open();
                String stmt = "SELECT SUM(p.STAN_MAGAZYNU * " + sign + ") \n" +
                        "FROM DOKUMENT_POZYCJE p\n" +
                        "LEFT JOIN MAGAZYN_TOWAROW t on t.KOD_KRESKOWY = p.KOD_KRESKOWY\n" +
                        " where p.DOKUMENT_ID = " + documentId + "\n ORDER BY NR_KOLEJNY";
                cursor = database.rawQuery(stmt, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        amount = ValueFormatter.parseDecimal(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return amount;
        }
    }

    public void renumber(long documentId) {
        List<DocumentLine> items = findByDocument(documentId);
        Integer idx = 1;
        for (DocumentLine item : items) {
            item.setOrderNumber(idx);
            saveItem(item);
            idx++;
        }
    }

    /**
     * Deletes a single line by ID; the gap it leaves in NR_KOLEJNY stays until renumber is called.
     */
    public void deleteById(long id) {
        synchronized (DatabaseManager.lock) {

            try {
                open();
                database.delete("DOKUMENT_POZYCJE", "ID = ?", new String[]{
                        String.valueOf(id)
                });
            } finally {
                close();
            }
        }
    }

    /**
     * Deletes every line belonging to the listed documents; ids 4 and 7 give DOKUMENT_ID in (4,7)
     * once the trailing comma is cut.
     */
    public void deleteByDocumentIds(List<Long> ids) {
        synchronized (DatabaseManager.lock) {

            try {
                open();

                String where = "DOKUMENT_ID in (";
                for (Long id : ids) {
                    where += id + ",";
                }
                where = where.substring(0, where.length() - 1) + ")";
                database.delete("DOKUMENT_POZYCJE", where, null);
            } finally {
                close();
            }
        }
    }
}
