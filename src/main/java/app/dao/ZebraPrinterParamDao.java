/*
 * Stores name/value parameters that belong to one printer configuration through
 * ZEBRA_PRINTER_CONFIG_ID, each with a generate-barcode flag kept as 1 or 0. insert takes a
 * PrinterSetting, update takes a PrinterSettingBase and rewrites every column by ID, and
 * findParams returns the parameters of one configuration as PrinterSetting objects, optionally in
 * pages of 20.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.PrinterSetting;
import common.PrinterSettingBase;

import java.util.LinkedList;
import java.util.List;

public class ZebraPrinterParamDao extends DatabaseManager {

    /**
     * Select order in findParams; PrinterSetting(cursor) builds each result from these five
     * columns.
     */
    public static final String[] columns = new String[]{
            "ID",
            "ZEBRA_PRINTER_CONFIG_ID",
            "NAZWA",
            "WARTOSC",
            "GENERATE_BARCODE"
    };

    public ZebraPrinterParamDao(Context context) {
        super(context);
    }

    /**
     * ID is assigned by the database; returns the new row ID, or -1 if the insert fails.
     */
    public long insert(PrinterSetting printerSetting) {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ZEBRA_PRINTER_CONFIG_ID", printerSetting.getPrinterConfigId());
        contentValues.put("NAZWA", printerSetting.getName());
        contentValues.put("WARTOSC", printerSetting.getValue());
        // The boolean flag is stored as 1 for true and 0 for false.
        contentValues.put("GENERATE_BARCODE", printerSetting.isGenerateBarcode() ? 1 : 0);
        long result = database.insert("ZEBRA_PRINTER_CONFIG_PARAMS", null, contentValues);
        this.close();
        return result;
    }

    /**
     * Rewrites ZEBRA_PRINTER_CONFIG_ID as well, so passing a different config ID moves the
     * parameter to another configuration.
     */
    public void update(PrinterSettingBase printerSetting) {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ZEBRA_PRINTER_CONFIG_ID", printerSetting.getPrinterConfigId());
        contentValues.put("NAZWA", printerSetting.getName());
        contentValues.put("WARTOSC", printerSetting.getValue());
        contentValues.put("GENERATE_BARCODE", printerSetting.isGenerateBarcode() ? 1 : 0);
        database.update("ZEBRA_PRINTER_CONFIG_PARAMS", contentValues, "ID=?",
                new String[]{String.valueOf(printerSetting.getId())});
        this.close();
    }


    /**
     * A null page returns all parameters of printerConfigId; an ID with no parameters gives an
     * empty list.
     */
    public List<PrinterSettingBase> findParams(long printerConfigId,
                                                         Integer page
                                                      ) {
        List<PrinterSettingBase> configList = new LinkedList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                this.open();
                String find = "SELECT " + join(columns)+
                        " \nFROM ZEBRA_PRINTER_CONFIG_PARAMS where ZEBRA_PRINTER_CONFIG_ID= ?";
                if (page != null) {
                    // Page 2 gives OFFSET 40, i.e. rows 41–60 of that configuration's parameters.
                    find = find + " Limit 20 OFFSET " + (page * 20);
                }
                // The config ID goes in as a bound query argument, while the page offset is
                // concatenated into the SQL as a computed integer.
                cursor = database.rawQuery(find, new String[]{String.valueOf(printerConfigId)});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        configList.add(new PrinterSetting(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                this.close();
            }
        }
        return configList;
    }

    /**
     * Deleting an ID that has no row changes nothing.
     */
    public void deleteById(long id) {
        this.open();
        database.delete("ZEBRA_PRINTER_CONFIG_PARAMS",
                "ID=?", new String[]{String.valueOf(id)});
        this.close();
    }
}
