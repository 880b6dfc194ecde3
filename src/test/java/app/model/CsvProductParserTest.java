package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppTest;
import prefs.PrefKeys;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CsvProductParserTest extends AppTest {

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
}
