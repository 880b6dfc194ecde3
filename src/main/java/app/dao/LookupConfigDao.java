/*
 * Reads and updates LOOKUP_CONFIG rows, each mapped to an ImportColumn with an LP order value and
 * an ENABLE flag. findConfigs returns them in LP order, optionally only the enabled ones, and
 * updateConfig writes position and flag back by ID under the shared lock. LookupColumn lists the
 * goods columns with a fixed position and enabled flag.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.ImportColumn;

import java.util.LinkedList;
import java.util.List;

public class LookupConfigDao extends DatabaseManager {

    /**
     * The same nine goods column names in the same order as LookupColumn positions 1 to 9,
     * including NAZWA_KONTYNUACJA, which GoodsDao.COLUMNS does not select.
     */
    public static final String[] GOODS_COLUMNS = {
            "KOD_KRESKOWY", "SYMBOL", "NAZWA", "NAZWA_KONTYNUACJA", "STAN_MAGAZYNU",
            "CENA_SPRZEDAZY", "CENA_ZAKUPU_NETTO", "CENA_ZAKUPU_BRUTTO", "DODATKOWE_INFO"
    };

    public static final String[] CONFIG_COLUMNS = {
            "ID", "LP", "TYPE", "ENABLE"
    };

    public LookupConfigDao(Context context) {
        super(context);
    }


    /**
     * Returns config rows ordered by LP, keeping only rows with ENABLE = 1 when onlyEnabled is
     * true. onlyEnabled is unboxed, so it must not be null.
     */
    public List<ImportColumn> findConfigs(Boolean onlyEnabled) {
        synchronized (DatabaseManager.lock) {
            List<ImportColumn> items = new LinkedList<ImportColumn>();
            Cursor cursor = null;
            try {
                open();
                String columns = join(CONFIG_COLUMNS);
                String stmt = "SELECT " + columns + " \n" +
                        "FROM LOOKUP_CONFIG\n";
                if (onlyEnabled) {
                    stmt += "WHERE ENABLE = 1\n";
                }
                stmt += " ORDER BY LP";
                cursor = database.rawQuery(stmt, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ImportColumn item = new ImportColumn(cursor);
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
     * Writes LP and ENABLE for the row with the column's id. TYPE is never changed here, and the
     * method always returns null.
     */
    public Long updateConfig(ImportColumn column) {
        synchronized (DatabaseManager.lock) {
            try {
                open();
                ContentValues values = new ContentValues();
                values.put("LP", column.getPosition());
                values.put("ENABLE", column.getEnableFlag());
                database.update("LOOKUP_CONFIG", values, "ID= ?",
                        new String[]{
                                String.valueOf(column.getId())});
            } finally {
                close();
            }
        }
        return null;
    }

    /**
     * Goods columns with their position, name and enabled flag. Positions run 1 to 9 in
     * declaration order, and only COLUMN_DODATKOWE_INFO is disabled.
     */
    public enum LookupColumn {
        COLUMN_KOD_KRESKOWY(1, "KOD_KRESKOWY", true),
        COLUMN_SYMBOL(2, "SYMBOL", true),
        COLUMN_NAZWA(3, "NAZWA", true),
        COLUMN_NAZWA_KONTYNUACJA(4, "NAZWA_KONTYNUACJA", true),
        COLUMN_STAN_MAGAZYNU(5, "STAN_MAGAZYNU", true),
        COLUMN_CENA_SPRZEDAZY(6, "CENA_SPRZEDAZY", true),
        COLUMN_CENA_ZAKUPU_NETTO(7, "CENA_ZAKUPU_NETTO", true),
        COLUMN_CENA_ZAKUPU_BRUTTO(8, "CENA_ZAKUPU_BRUTTO", true),
        COLUMN_DODATKOWE_INFO(9, "DODATKOWE_INFO", false);

        String columnName;
        Boolean enabled;
        int position;

        private LookupColumn(int pos, String name, boolean enabled) {
            this.columnName = name;
            this.enabled = enabled;
            this.position = pos;
        }

        public String getColumnName() {
            return columnName;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public int getPosition() {
            return position;
        }
    }
}
