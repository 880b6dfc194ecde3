/*
 * Abstract template field linking a column name to a template variable, with a generate-barcode
 * flag and the id of the template it belongs to.
 */
package common;

/**
 * One field of a label template: the product column (name) and the template variable (value).
 */
public abstract class PrinterSettingBase {
    public abstract long getId();

    public abstract String getName();

    public abstract String getValue();

    public abstract long getPrinterConfigId();

    public abstract boolean isGenerateBarcode();

    public abstract void setGenerateBarcode(boolean generateBarcode);

    public abstract void setName(String name);

    public abstract void setValue(String value);
}
