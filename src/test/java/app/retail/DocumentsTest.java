/*
 * Checks that invoice lines are stored and summed through DocumentLineService and InvoiceService.
 * It also checks GoodsDao's search order and the natural order of DocumentLine, using products
 * saved through AppTest.store.
 */
package app.retail;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppTest;
import app.dao.GoodsDao;
import app.model.Document;
import app.model.DocumentLine;
import app.model.DocumentType;
import app.model.Product;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends AppTest {

    @Test
    public void invoiceLinesAreStoredAndSummed() {
        Product product = product("5900000000017", "Mleko");
        store(product);

        Document invoice = new InvoiceFactory(context).createInvoice("Dostawa", DocumentType.FAKTURA);
        DocumentLineService lines = new DocumentLineService(context);
        lines.addLineDetailed(product, invoice.getId(), null, "2", "3.50");
        lines.addLineDetailed(product, invoice.getId(), null, "1", "1.25");

        List<DocumentLine> stored = lines.findLines(invoice.getId());
        assertEquals(2, stored.size());
        // 2 × 3.50 + 1 × 1.25 = 8.25; compareTo ignores the scale of the computed value.
        assertEquals(0, new BigDecimal("8.25").compareTo(new InvoiceService(context).computeValue(invoice.getId())));
        // Called with false and 0, the list still includes the one invoice made here.
        assertEquals(1, new InvoiceService(context).listInvoices(false, 0).size());
    }

    @Test
    public void searchRanksTheExactMatchFirst() {
        store(product("5900000001000", "Chleb 0"), product("5900000001001", "Chleb 1"), product("5901234123457", "Chleb"));
        // Chleb 0 and Chleb 1 also contain the search text and are stored first, yet the product
        // named exactly Chleb ranks first.
        assertEquals("5901234123457", new GoodsDao(context).search("Chleb", 0).get(0).getBarcode());
    }

    @Test
    public void linesSortByDescendingOrderNumberKeepingTiesInPlace() {
        DocumentLine first = line(1), second = line(2), tie = line(1);
        List<DocumentLine> sorted = new ArrayList<>(Arrays.asList(first, second, tie));
        // Higher order numbers sort first. Collections.sort is stable, so the two lines numbered 1
        // keep their input order, first before tie.
        Collections.sort(sorted);
        assertEquals(Arrays.asList(second, first, tie), sorted);
    }

    private static DocumentLine line(int orderNumber) {
        DocumentLine line = new DocumentLine();
        line.setOrderNumber(orderNumber);
        return line;
    }

    private static Product product(String barcode, String name) {
        Product product = new Product();
        product.setBarcode(barcode);
        product.setName(name);
        return product;
    }
}
