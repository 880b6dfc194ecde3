/*
 * Manages the lines of a document. It adds, updates and deletes lines through the line DAO, and
 * after each of these writes it clears the owning document's exported mark. It turns lists of
 * lines into parallel string arrays of prices, quantities, names and barcodes. It also resolves
 * scanned barcodes to products, including barcodes built from stored templates that have a product
 * code part and a quantity part. Each DAO is created on first use and then reused, and the
 * template list is read once and cached.
 */
package app.retail;

import android.content.Context;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.BarcodeConfigDao;
import app.dao.DocumentDao;
import app.dao.DocumentItemDao;
import app.dao.GoodsDao;
import app.model.AppConfig;
import app.model.Document;
import app.model.DocumentLine;
import app.model.Product;
import core.BaseService;
import util.ValueFormatter;

public class DocumentLineService extends BaseService {

    /**
     * Each DAO field stays null until its private getter first runs, and is reused after that.
     */
    DocumentDao invoiceDao;
    DocumentItemDao lineDao;
    GoodsDao productDao;
    BarcodeConfigDao vatRateDao;
    /**
     * Filled once by getVatRates and never reloaded, so templates stored later are not seen by
     * this instance.
     */
    List<AppConfig> vatRates;

    public DocumentLineService(Context context) {
        super(context);
    }

    private DocumentDao getInvoiceDao() {
        if (invoiceDao == null) {
            invoiceDao = new DocumentDao(context);
        }
        return invoiceDao;
    }

    private DocumentItemDao getLineDao() {
        if (lineDao == null) {
            lineDao = new DocumentItemDao(context);
        }
        return lineDao;
    }

    private GoodsDao getProductDao() {
        if (productDao == null) {
            productDao = new GoodsDao(context);
        }
        return productDao;
    }

    private BarcodeConfigDao getVatRateDao() {
        if (vatRateDao == null) {
            vatRateDao = new BarcodeConfigDao(context);
        }
        return vatRateDao;
    }

    /**
     * Every change to a line calls unmarkExported on its document, as addLineDetailed and
     * deleteLine also do.
     */
    public DocumentLine updateLine(DocumentLine line) {
        this.getLineDao().saveItem(line);
        getInvoiceDao().unmarkExported(line.getDocumentId());
        return line;
    }

    public DocumentLine addLine(Product product, Long documentId, Long lineId) {

        // A quantity of one and no purchase net price.
        return this.addLineDetailed(product, documentId, lineId, "1", null);
    }

    /**
     * documentId becomes the line's document id; lineId, when not null, becomes the line's own id.
     * quantity is parsed into stock and purchaseNet into purchase net.
     */
    public DocumentLine addLineDetailed(Product product, Long documentId, Long lineId, String quantity, String purchaseNet) {

        DocumentLine invoiceLine = new DocumentLine();
        invoiceLine.setBarcode(product.getBarcode());
        invoiceLine.setName(product.getName());
        invoiceLine.setDocumentId(documentId);

        // A null quantity leaves stock at the new line's default instead of setting it to zero.
        if (quantity != null) {
            BigDecimal multiplier = ValueFormatter.parseDecimal(quantity);
            invoiceLine.setStock(multiplier);
        }

        if (purchaseNet != null) {
            BigDecimal price = ValueFormatter.parseDecimal(purchaseNet);
            invoiceLine.setPurchaseNet(price);
        }

        // Without lineId, the id keeps the new line's default and saveItem handles it as it is.
        if (lineId != null) {
            invoiceLine.setId(lineId);
        }

        // The order number is read before saveItem, while the new line is not yet stored for the
        // document.
        Integer order = getLineDao().nextOrderNumber(documentId);
        invoiceLine.setOrderNumber(order);
        getLineDao().saveItem(invoiceLine);
        getInvoiceDao().unmarkExported(invoiceLine.getDocumentId());

        return invoiceLine;
    }

    public List<AppConfig> getVatRates() {
        if (vatRates == null) {
            vatRates = getVatRateDao().findAll();
        }
        return vatRates;
    }

    /**
     * Each format method returns an array with the same length and order as lines, so arrays from
     * several of these methods can be read side by side by index.
     */
    public String[] formatSellPrices(List<DocumentLine> lines) {
        List<String> labelList = new ArrayList<String>();
        for (DocumentLine line : lines) {
            labelList.add(ValueFormatter.toPlainStringOrNull(line.getSellPrice()));
        }

        // toArray fills the presized array and returns it.
        String[] labels = new String[labelList.size()];
        labels = labelList.toArray(labels);
        return labels;
    }


    public String[] formatGrossPrices(List<DocumentLine> lines) {
        List<String> labelList = new ArrayList<String>();
        for (DocumentLine line : lines) {
            labelList.add(ValueFormatter.toPlainStringOrNull(line.getPurchaseGross()));
        }

        String[] labels = new String[labelList.size()];
        labels = labelList.toArray(labels);
        return labels;
    }

    public String[] formatNetPrices(List<DocumentLine> lines) {
        List<String> labelList = new ArrayList<String>();
        for (DocumentLine line : lines) {
            labelList.add(ValueFormatter.toPlainStringOrNull(line.getPurchaseNet()));
        }

        String[] labels = new String[labelList.size()];
        labels = labelList.toArray(labels);
        return labels;
    }

    /**
     * Delegates to a new InvoiceService.
     */
    public Document findInvoice(Long invoiceId) {
        return new InvoiceService(context).findInvoice(invoiceId);
    }

    public int getPosition(Long documentId) {
        // One less than the next order number: if nextOrderNumber returns 5, the result is 4.
        return getLineDao().nextOrderNumber(documentId) - 1;
    }

    public String[] formatQuantities(List<DocumentLine> lines) {
        List<String> labelList = new ArrayList<String>();
        for (DocumentLine line : lines) {
            labelList.add(ValueFormatter.toPlainStringOrNull(line.getStock()));
        }

        String[] labels = new String[labelList.size()];
        labels = labelList.toArray(labels);
        return labels;
    }

    /**
     * Doubles each single quote as in an SQL string literal, so O'Neil becomes O''Neil; a null
     * name stays a null entry.
     */
    public String[] escapeComments(List<DocumentLine> lines) {
        List<String> labelList = new ArrayList<String>();
        for (DocumentLine line : lines) {
            String comment = null;
            if (line.getName() != null) {
                comment = line.getName().replaceAll("'", "''");
            }
            labelList.add(comment);
        }

        String[] labels = new String[labelList.size()];
        labels = labelList.toArray(labels);
        return labels;
    }

    public List<DocumentLine> findLines(Long invoiceId) {
        // Uses a new DocumentItemDao instead of the cached lineDao.
        return new DocumentItemDao(context).findByDocument(invoiceId);
    }

    public DocumentLine findLine(Long lineId) {
        return getLineDao().findById(lineId);
    }

    public String[] getSymbols(List<DocumentLine> lines) {
        List<String> labelList = new ArrayList<String>();
        for (DocumentLine line : lines) {
            labelList.add(line.getBarcode());
        }

        String[] labels = new String[labelList.size()];
        labels = labelList.toArray(labels);
        return labels;
    }

    public Product findProduct(String symbol) {
        // Exact code lookup; findProductByCode below uses findByCodePrefix instead.
        return getProductDao().findByCode(symbol);
    }

    public Product findProductByCode(String code) {
        return getProductDao().findByCodePrefix(code);
    }

    /**
     * Templates are tried in stored order; a template without a product code or quantity part,
     * one longer than the barcode, or one whose prefix matches but finds no product falls through
     * to the next. Returns null when none matches.
     */
    public Pair<DocumentLine, Product> matchProductPrefix(Product product) {

        List<AppConfig> vatRates = getVatRates();

        // In a barcode template the "S" part holds the product code and the "?" part the quantity
        for (AppConfig vatRate : vatRates) {

            String symbolConfig = vatRate.getConfiguration();
            if (!symbolConfig.contains("S") || !symbolConfig.contains("?")) {continue;}
            // For template "20SSSS??", lastSEnd is 6 (the last S is at index 5) and nonSPart is
            // "20".
            int lastSEnd = symbolConfig.lastIndexOf("S") + 1;

            int nonS = symbolConfig.indexOf("S");
            String nonSPart = symbolConfig.substring(0, nonS);
            String matchWith = product.getBarcode();

            // The barcode must be at least as long as the whole template, so both the S part and
            // the ? part fall inside it; "20123456" passes for "20SSSS??".
            if (matchWith.startsWith(nonSPart) && matchWith.length() >= symbolConfig.length()) {

                int lastQEnd = symbolConfig.lastIndexOf("?") + 1;
                int firstQ = symbolConfig.indexOf("?");

                // The code part keeps the prefix before the S part: for "20123456" it is "201234",
                // not just "1234".
                String symbolPartial = matchWith.substring(0, lastSEnd);
                Product foundProduct = findProductByCode(symbolPartial);
                if (foundProduct != null) {

                    // For "20SSSS??", firstQ is 6 and lastQEnd is 8, so "20123456" gives the
                    // quantity text "56".
                    String multiplier = matchWith.substring(firstQ, lastQEnd);
                    DocumentLine line = new DocumentLine();
                    line.setBarcode(product.getBarcode());
                    // The quantity is scaled by the template's precision value; a precision of 0.1
                    // turns "56" into 5.6.
                    line.setStock(ValueFormatter.parseDecimal(multiplier).multiply(vatRate.getPrecision()));

                    Pair<DocumentLine, Product> results = new Pair<>(line, foundProduct);
                    return results;
                }
            }
        }

        return null;
    }

    public Product findProductOfLine(DocumentLine invoiceLine) {
        return getProductDao().findByCode(invoiceLine.getBarcode());
    }

    public void deleteLine(long lineId, long invoiceId) {
        // renumber runs only after the delete, so the removed line no longer takes part in the
        // numbering; the document is then unmarked as exported.
        getLineDao().deleteById(lineId);
        getLineDao().renumber(invoiceId);
        getInvoiceDao().unmarkExported(invoiceId);
    }
}
