/*
 * Holds one name and value setting of a printer configuration, with a flag for barcode generation,
 * built from arguments or from a cursor row.
 */
package app.model;

import android.database.Cursor;

import common.PrinterSettingBase;

public class PrinterSetting extends PrinterSettingBase {

    private long id;
    private long printerConfigId;
    private String name;
    private String value;
    private boolean generateBarcode;

    /**
     * Leaves id at 0 and generateBarcode false until setId and setGenerateBarcode are called.
     */
    public PrinterSetting(long printerConfigId, String name, String value) {
        this.printerConfigId = printerConfigId;
        this.name = name;
        this.value = value;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public long getPrinterConfigId() {
        return printerConfigId;
    }

    @Override
    public boolean isGenerateBarcode() {
        return generateBarcode;
    }

    @Override
    public void setGenerateBarcode(boolean generateBarcode) {
        this.generateBarcode = generateBarcode;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public PrinterSetting(Cursor cursor){
        this.id = cursor.getLong(cursor.getColumnIndex("ID"));
        this.printerConfigId = cursor.getLong(cursor.getColumnIndex("ZEBRA_PRINTER_CONFIG_ID"));
        this.name = cursor.getString(cursor.getColumnIndex("NAZWA"));
        this.value = cursor.getString(cursor.getColumnIndex("WARTOSC"));
        // Only a stored 1 turns barcode generation on.
        this.generateBarcode =  cursor.getInt(cursor.getColumnIndex("GENERATE_BARCODE")) == 1;
    }
}
