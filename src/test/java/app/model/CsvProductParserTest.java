package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.DatabaseManager;
import app.retail.ColumnService;
import prefs.PrefKeys;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CsvProductParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DatabaseManager.helper = null;
        DatabaseManager.database = null;
    }

    @Test
    public void defaultColumnsJoinNameAndConvertGrosze() {
        AppUtils.setPref(context, PrefKeys.PRICE_IN_GROSZE, true);
        Product product = new CsvProductParser(context)
                .parseLine("5901234123457;MLK1;Mleko ;2%;12,5;399;250;307");

        assertEquals("5901234123457", product.getBarcode());
        assertEquals("MLK1", product.getSymbol());
        assertEquals("Mleko2%", product.getName());
        assertEquals(0, new BigDecimal("12.5").compareTo(product.getStock()));
        assertEquals(0, new BigDecimal("3.99").compareTo(product.getSellPrice()));
        assertEquals(0, new BigDecimal("3.07").compareTo(product.getPurchaseGross()));
        assertNull(new CsvProductParser(context).parseLine("5901234123457;MLK1"));
    }

    @Test
    public void storedColumnOrderAndDelimiterAreFollowed() {
        AppUtils.setPref(context, PrefKeys.CSV_DELIMITER, "\\|");
        ColumnService columns = new ColumnService(context);
        List<ImportColumn> order = columns.findColumns();
        Collections.swap(order, 0, 2);
        columns.saveColumnOrder(order);

        Product product = new CsvProductParser(context).parseLine("Mleko|MLK1|5901234123457||1|2|3|4");
        assertEquals("5901234123457", product.getBarcode());
        assertEquals("Mleko", product.getName());
    }
}
