/*
 * Builds Product objects either from a database cursor row or from one delimited line of an import
 * file. The constructor loads the import column list through ColumnService, counts the enabled
 * columns and reads the delimiter preference; parseLine depends on all three being set. Field i of
 * a line is read for column i in list order, so the list order decides which field fills which
 * product value. Price fields can be divided by 100 when the PRICE_IN_GROSZE preference is on.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;

import app.retail.ColumnService;
import prefs.PrefKeys;
import java.math.BigDecimal;
import java.util.List;
import util.AppUtils;
import util.ValueFormatter;

public class CsvProductParser {

        final private String delimiter;
        public Context context;
        public List<ImportColumn> columns;
        /**
         * Computed once in the constructor, so a column enabled or disabled later in the list does
         * not change it.
         */
        int enabledCount;
        public final ColumnService repository;

        /**
         * Reads columns, so it must run after the list is loaded.
         */
        private int countEnabledColumns(){
            int count =0;
            for(ImportColumn col : columns) {
                if (col.getEnabled()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Decimal columns are stored as strings and go through ValueFormatter.parseDecimal; the
         * result is a saved product with its id, unlike the id-less products that parseLine
         * returns.
         */
        public static Product productFromCursor(Cursor cursor) {

            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            String symbol = cursor.getString(cursor.getColumnIndex("SYMBOL"));
            String barcode = cursor.getString(cursor.getColumnIndex("KOD_KRESKOWY"));
            String name = cursor.getString(cursor.getColumnIndex("NAZWA"));
            BigDecimal stock = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("STAN_MAGAZYNU")));
            BigDecimal sellPrice = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("CENA_SPRZEDAZY")));
            BigDecimal purchaseNet = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("CENA_ZAKUPU_NETTO")));
            BigDecimal purchaseGross = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("CENA_ZAKUPU_BRUTTO")));
            String info = cursor.getString(cursor.getColumnIndex("DODATKOWE_INFO"));

            Product product = new Product(id, barcode, symbol, name, stock, sellPrice, purchaseNet, purchaseGross, info);

            return product;
        }

        /**
         * Returns null for a line with too few fields. Example: three enabled columns, delimiter
         * ";" and line "A;B" give two fields, and 3 > 2 returns null. The delimiter is passed to
         * split as a regular expression, so it is matched by regex rules.
         */
        public Product parseLine(String line) {

            String regex = delimiter;
            // limit -1 keeps trailing empty fields
            String[] paramsArray = line.split(regex, -1);
            // fewer fields than enabled columns
            if (enabledCount > paramsArray.length) {
                return null;
            }

            Product product = new Product();

            // Disabled columns still take up their field index, so a line must keep a field for
            // every column up to the last enabled one.
            for (int i = 0; i < columns.size(); i++) {

                if (columns.get(i).getEnabled()) {

                    // A line that ends before this column's field is skipped as a short one.
                    if (i >= paramsArray.length) {
                        return null;
                    }
                    switch (columns.get(i).getType()) {
                        case "SYMBOL":
                            product.setSymbol(paramsArray[i].trim());
                            break;
                        case "NAZWA":
                            product.setName(paramsArray[i].trim());
                            break;
                        case "NAZWA_KONTYNUACJA":
                            // Appends the field to the name set so far, with no separator, so the
                            // NAZWA column has to come earlier in the list for both parts to be
                            // joined.
                            product.setName(product.getName() + paramsArray[i].trim());
                            break;
                        case "KOD_KRESKOWY":
                            product.setBarcode(paramsArray[i].trim());
                            break;
                        case "STAN_MAGAZYNU":
                            product.setStock(ValueFormatter.parseDecimal(paramsArray[i].trim()));
                            break;
                        case "CENA_SPRZEDAZY":
                            BigDecimal sellPrice = ValueFormatter.parseDecimal(paramsArray[i].trim());
                            // Example: a field read as 1250 with the preference on becomes 12.5.
                            // Dividing by 100 always gives a terminating decimal, so the exact
                            // divide does not throw.
                            if(sellPrice != null && AppUtils.getPref(context, PrefKeys.PRICE_IN_GROSZE, Boolean.class))
                                sellPrice = sellPrice.divide(new BigDecimal(100));
                            product.setSellPrice(sellPrice);
                            break;
                        case "CENA_ZAKUPU_NETTO":
                            BigDecimal purchaseNet = ValueFormatter.parseDecimal(paramsArray[i].trim());
                            if(purchaseNet != null && AppUtils.getPref(context, PrefKeys.PRICE_IN_GROSZE, Boolean.class))
                                purchaseNet = purchaseNet.divide(new BigDecimal(100));
                            product.setPurchaseNet(purchaseNet);
                            break;
                        case "CENA_ZAKUPU_BRUTTO":
                            BigDecimal purchaseGross = ValueFormatter.parseDecimal(paramsArray[i].trim());
                            if(purchaseGross != null && AppUtils.getPref(context, PrefKeys.PRICE_IN_GROSZE, Boolean.class))
                                purchaseGross = purchaseGross.divide(new BigDecimal(100));
                            product.setPurchaseGross(purchaseGross);
                            break;
                        case "DODATKOWE_INFO":
                            product.setExtraInfo(paramsArray[i].trim());
                            break;

                    }
                }
            }
            return product;
        }

        /**
         * Order matters: the repository needs the context, and countEnabledColumns needs the
         * loaded columns.
         */
        public CsvProductParser(Context context) {
            this.context = context;
            this.repository = new ColumnService(this.context);
            this.columns = repository.findColumns();
            this.enabledCount = countEnabledColumns();
            this.delimiter = AppUtils.getPref(this.context,PrefKeys.CSV_DELIMITER,String.class);
        }
}
