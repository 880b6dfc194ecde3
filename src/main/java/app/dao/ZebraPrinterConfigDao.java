/*
 * Manages ZEBRA_PRINTER_CONFIG rows, each a file name plus an active flag stored as 1 or 0. insert
 * takes a ReportFile and lets the database assign the ID, update takes a ChoiceItem and matches on
 * its ID, and the find methods build ReportFile objects from cursors, returned as ChoiceItem lists
 * for paging. deactivateOthers clears the flag on every row but one, so after it runs, the only
 * row that can still be active is the one whose ID was passed.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.ReportFile;
import common.ChoiceItem;

import java.util.LinkedList;
import java.util.List;

public class ZebraPrinterConfigDao extends DatabaseManager {

    /**
     * Select order for both find methods; ReportFile(cursor) builds each result from these three
     * columns.
     */
    public static final String[] columns = new String[]{
            "ID",
            "NAZWA_PLIKU",
            "AKTYWNY"
    };

    public ZebraPrinterConfigDao(Context context) {
        super(context);
    }

    /**
     * ID is left out so the database assigns it; the return value is that new row ID, or -1 if the
     * insert fails.
     */
    public long insert(ReportFile reportFile) {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAZWA_PLIKU", reportFile.getFileName());
        // Boolean.TRUE.equals maps both null and false to 0, so a ReportFile with no flag set is
        // stored as inactive.
        contentValues.put("AKTYWNY", Boolean.TRUE.equals(reportFile.getActive()) ? 1 : 0);

        long result = database.insert("ZEBRA_PRINTER_CONFIG", null, contentValues);
        this.close();
        return result;
    }

    /**
     * Rewrites name and flag of the row whose ID matches; marking one item active here does not
     * clear the flag on the others.
     */
    public void update(ChoiceItem printerSetting) {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAZWA_PLIKU", printerSetting.getFileName());
        contentValues.put("AKTYWNY", Boolean.TRUE.equals(printerSetting.getActive()) ? 1 : 0);
        database.update("ZEBRA_PRINTER_CONFIG", contentValues, "ID=?",
                new String[]{String.valueOf(printerSetting.getId())});
        this.close();
    }

    /**
     * Returns null when no row has the ID; if several rows were read, the loop keeps only the
     * last.
     */
    public ReportFile findById(long id) {
        ReportFile printerSetting = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                this.open();
                String find = "SELECT " + join(columns)
                        + " \nFROM ZEBRA_PRINTER_CONFIG where ID= ?";
                cursor = database.rawQuery(find, new String[]{String.valueOf(id)});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        printerSetting = new ReportFile(cursor);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                this.close();
            }
        }
        return printerSetting;
    }

    /**
     * Passes false, so rows are returned whatever their AKTYWNY value.
     */
    public List<ChoiceItem> findPage(Integer page) {
        return findPageFiltered(page, false);
    }

    /**
     * aktywne is unboxed by the if, so it must not be null; true limits the result to rows with
     * AKTYWNY = 1.
     */
    public List<ChoiceItem> findPageFiltered(Integer page,
                                                       Boolean aktywne) {
        List<ChoiceItem> configList = new LinkedList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                this.open();
                String find = "SELECT " + join(columns)+
                        " \nFROM ZEBRA_PRINTER_CONFIG";
                if(aktywne){

                    find = find + " where AKTYWNY = 1";
                }
                if (page != null) {
                    // Pages hold 20 rows: page 0 gives OFFSET 0 (rows 1–20), page 3 gives OFFSET
                    // 60 (rows 61–80); a null page skips the clause and returns all rows.
                    find = find + " Limit 20 OFFSET " + (page * 20);
                }
                cursor = database.rawQuery(find, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        configList.add(new ReportFile(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                this.close();
            }
        }
        return configList;
    }

    public void deleteById(long id) {
        this.open();
        database.delete("ZEBRA_PRINTER_CONFIG",
                "ID=?", new String[]{String.valueOf(id)});
        this.close();
    }

    /**
     * Sets AKTYWNY to 0 on every row except id; the row for id itself is left unchanged, so it
     * ends up active only if it was already active or is activated separately.
     */
    public void deactivateOthers(long id) {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AKTYWNY", 0);
        database.update("ZEBRA_PRINTER_CONFIG", contentValues, "ID!=?",
                new String[]{String.valueOf(id)});
        this.close();
    }
}
