/*
 * Stores AppConfig records in the BARCODE_CONFIG table and reads them back. insert and update
 * write the configuration text and the precision, which first passes through
 * ValueFormatter.toPlainStringOrNull. findAll rebuilds every row through the AppConfig cursor
 * constructor, and deleteById removes one row by key.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.AppConfig;
import util.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the BARCODE_CONFIG table. Each call opens and closes the database itself while holding
 * the shared lock.
 */
public class BarcodeConfigDao extends DatabaseManager {

    /**
     * Column order of the SELECT in findAll, so AppConfig(cursor) receives each row in this order.
     */
    public static final String[] columns = new String[]{
            "ID",
            "KONFIGURACJA",
            "PRECYZJA"
    };

    public BarcodeConfigDao(Context context){
        super(context);
    }



    /**
     * Writes the caller's own ID instead of letting the database assign one; returns the row ID
     * from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(AppConfig config) {
        synchronized (lock) {
            this.open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ID", config.getId());
            contentValues.put("KONFIGURACJA", config.getConfiguration());
            contentValues.put("PRECYZJA", ValueFormatter.toPlainStringOrNull(config.getPrecision()));
            long result = database.insert("BARCODE_CONFIG", null, contentValues);
            this.close();
            return result;
        }
    }

    /**
     * ID is only the match key and is never changed; if no row has that ID nothing is updated, and
     * the affected-row count is discarded, so the caller gets no signal.
     */
    public void update(AppConfig conf) {
        synchronized (lock) {
            this.open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("KONFIGURACJA", conf.getConfiguration());
            contentValues.put("PRECYZJA", ValueFormatter.toPlainStringOrNull(conf.getPrecision()));
            database.update("BARCODE_CONFIG", contentValues, "ID=?",
                    new String[]{String.valueOf(conf.getId())});
            this.close();
        }
    }

    public String[] getColumns() {
        return columns;
    }

    /**
     * Returns an empty list for an empty table; the list is created outside the lock but filled
     * only while holding it.
     */
    public List<AppConfig> findAll() {
        List<AppConfig> results = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                this.open();
                String find = "Select " + join(this.getColumns()) + " FROM BARCODE_CONFIG";
                cursor = database.rawQuery(find, null);
                // moveToFirst is false on an empty result, which keeps the do-while body from
                // reading a row that does not exist.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        results.add(new AppConfig(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                // Runs even if building an AppConfig throws, releasing the cursor before the
                // database is closed.
                if (cursor != null) cursor.close();
                this.close();
            }
        }
        return results;
    }

    /**
     * Deleting an ID that has no row is a silent no-op.
     */
    public void deleteById(long id) {
        synchronized (lock) {
            this.open();
            database.delete("BARCODE_CONFIG",
                    "ID=?", new String[]{String.valueOf(id)});
            this.close();
        }
    }
}
