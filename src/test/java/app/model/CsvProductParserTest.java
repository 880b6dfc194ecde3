/*
 * Checks how CsvProductParser maps semicolon-separated fields to a Product under the column order
 * that ColumnService stores. It also checks that ImportColumn orders by position.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppTest;
import app.retail.ColumnService;
import prefs.PrefKeys;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CsvProductParserTest extends AppTest {

    @Test
    public void defaultColumnsJoinNameAndConvertGrosze() {
        // With prices in grosze, 399 becomes 3.99 and 307 becomes 3.07.
        AppUtils.setPref(context, PrefKeys.PRICE_IN_GROSZE, true);
        // Default columns: barcode, symbol, then the third and fourth fields joined into the name
        // with the trailing space dropped. Then come stock with a comma as decimal point, sell
        // price, a 250 that is not checked, and purchase gross.
        Product product = new CsvProductParser(context)
                .parseLine("5901234123457;MLK1;Mleko ;2%;12,5;399;250;307");

        assertEquals("5901234123457", product.getBarcode());
        assertEquals("MLK1", product.getSymbol());
        assertEquals("Mleko2%", product.getName());
        // compareTo is used because BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("12.5").compareTo(product.getStock()));
        assertEquals(0, new BigDecimal("3.99").compareTo(product.getSellPrice()));
        assertEquals(0, new BigDecimal("3.07").compareTo(product.getPurchaseGross()));
        // Two fields are too few for the default columns, so no product is made.
        assertNull(new CsvProductParser(context).parseLine("5901234123457;MLK1"));
        // An empty price stays empty.
        assertNull(new CsvProductParser(context).parseLine("5901234123457;MLK1;Mleko;;1;;250;307").getSellPrice());
    }

    @Test
    public void aLineEndingBeforeTheLastEnabledColumnIsSkipped() {
        ColumnService service = new ColumnService(context);
        List<ImportColumn> columns = service.findColumns();
        // STAN_MAGAZYNU off: its field is still there in a line, and ignored.
        columns.get(4).setEnabled(false);
        service.saveColumnOrder(columns);
        // This line has seven fields, but the last enabled column, purchase gross, needs an
        // eighth.
        assertNull(new CsvProductParser(context).parseLine("5901234123457;MLK1;Mleko;;399;250;307"));
    }

    @Test
    public void columnsAtOnePositionCompareEqual() {
        ImportColumn first = new ImportColumn(), second = new ImportColumn();
        first.setPosition(2);
        second.setPosition(2);
        // Columns with equal positions compare as 0, so a stable sort keeps them in list order.
        assertEquals(0, first.compareTo(second));
    }
}
