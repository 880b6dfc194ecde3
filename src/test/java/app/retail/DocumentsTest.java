package app.retail;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.DatabaseManager;
import app.dao.GoodsDao;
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
        Product product = new Product();
        product.setBarcode("5900000000017");
        product.setName("Mleko");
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
}
