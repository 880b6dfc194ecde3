package app.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.DatabaseManager;
import app.dao.GoodsDao;
import app.model.AppConfig;
import app.model.Document;
import app.model.DocumentLine;
import app.model.DocumentType;
import app.model.Product;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DatabaseManager.helper = null;
        DatabaseManager.database = null;
    }

    @Test
    public void invoiceLinesAreStoredAndSummed() {
        Product product = product("5900000000017", "Mleko");
        GoodsDao goods = new GoodsDao(context);
        goods.open();
        goods.upsert(product);
        goods.close();

        Document invoice = new InvoiceFactory(context).createInvoice("Dostawa", DocumentType.FAKTURA);
        DocumentLineService lines = new DocumentLineService(context);
        lines.addLineDetailed(product, invoice.getId(), null, "2", "3.50");
        lines.addLineDetailed(product, invoice.getId(), null, "1", "1.25");

        List<DocumentLine> stored = lines.findLines(invoice.getId());
        assertEquals(2, stored.size());
        assertEquals(0, new BigDecimal("8.25").compareTo(new InvoiceService(context).computeValue(invoice.getId())));
        assertEquals(1, new InvoiceService(context).listInvoices(false, 0).size());
    }

    @Test
    public void searchRanksExactMatchesFirstAndPagesByFifty() {
        GoodsDao goods = new GoodsDao(context);
        goods.open();
        for (int i = 0; i < 60; i++) {
            goods.upsert(product("590000000" + (1000 + i), "Chleb " + i));
        }
        goods.upsert(product("5901234123457", "Chleb"));
        goods.close();

        List<Product> first = goods.search("Chleb", 0);
        assertEquals(50, first.size());
        assertEquals("5901234123457", first.get(0).getBarcode());
        assertEquals(11, goods.search("Chleb", 1).size());
    }

    @Test
    public void weightBarcodeFindsProductAndQuantityByTemplate() {
        GoodsDao goods = new GoodsDao(context);
        goods.open();
        goods.upsert(product("2912340000000", "Ser"));
        goods.close();
        AppConfig template = new AppConfig();
        template.setConfiguration("29SSSS???");
        template.setPrecision(new BigDecimal("0.001"));
        new VatRateService(context).addVatRate(template);

        Pair<DocumentLine, Product> match = new DocumentLineService(context).matchProductPrefix(product("291234750", null));
        assertEquals("Ser", match.second.getName());
        assertEquals(0, new BigDecimal("0.750").compareTo(match.first.getStock()));
        assertNull(new DocumentLineService(context).matchProductPrefix(product("301234750", null)));
    }

    private static Product product(String barcode, String name) {
        Product product = new Product();
        product.setBarcode(barcode);
        product.setName(name);
        return product;
    }
}
