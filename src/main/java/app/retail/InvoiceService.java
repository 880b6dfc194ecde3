/*
 * Lists, totals and deletes documents. listInvoices fills each document's total and line count
 * with separate queries. computePrice picks the price column to sum: the document type decides it,
 * and for types other than FAKTURA the stored price-type preference decides it.
 */
package app.retail;

import android.content.Context;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import app.dao.DocumentDao;
import app.dao.DocumentItemDao;
import app.model.Document;
import core.BaseService;
import app.model.DocumentType;
import app.model.Product.PriceType;
import prefs.PrefKeys;
import util.AppUtils;

public class InvoiceService extends BaseService {

    public InvoiceService(Context context) {
        super(context);
    }

    /**
     * Each listed document adds two more queries, one for its total and one for its line count.
     */
    public List<Document> listInvoices(Boolean exported, int page) {
        List<Document> invoices = new DocumentDao(context).findByTypes(exported, page, DocumentType.values());
        for (Document invoice:invoices) {
            invoice.setTotal(computePrice(invoice.getId(), DocumentType.fromCode(invoice.getType(), context)));
            invoice.setItemCount(countLines(invoice.getId()));
        }
        return invoices;
    }

    public List<Long> findIdsOlderThan(Date date) {
        List<Document> allInvoices = new DocumentDao(context).findAll();
        List<Long> olderIds = new ArrayList<>();

        for (Document invoice : allInvoices) {
            // The check is strictly before, so a document whose edit date equals date is not
            // included.
            if (invoice.getEditDate().before(date)) {
                olderIds.add(invoice.getId());
            }
        }

        return olderIds;
    }

    public Integer countLines(long invoiceId) {
        return new DocumentItemDao(context).countByDocument(invoiceId);
    }

    public BigDecimal computeValue(Long invoiceId) {
        Document document = findInvoice(invoiceId);
        // Uses the document's stored type code to choose the pricing rule.
        return computePrice(invoiceId, DocumentType.fromCode(document.getType(), context));
    }

    public BigDecimal computePrice(Long invoiceId, DocumentType documentType) {

        BigDecimal netAmount;
        BigDecimal tmpAmount = BigDecimal.ZERO;
        DocumentItemDao documentItemDao = new DocumentItemDao(context);

        // FAKTURA documents always sum "p.CENA_ZAKUPU_NETTO"; other types sum a "t." column chosen
        // by the preference, and the column text is passed to sumStock as it stands.
        if (DocumentType.FAKTURA.equals(documentType)) {
            tmpAmount = documentItemDao.sumStock(invoiceId, "p.CENA_ZAKUPU_NETTO");
        }
        else
        {
            int priceType = AppUtils.getPref(context, PrefKeys.PRICE_TYPE, Integer.class);

            // A price type that matches none of the three cases leaves tmpAmount at zero.
            switch (PriceType.fromCode(priceType)) {
                case ZAKUPU_NETTO:
                    tmpAmount = documentItemDao.sumStock(invoiceId, "t.CENA_ZAKUPU_NETTO");
                    break;
                case ZAKUPU_BRUTTO:
                    tmpAmount = documentItemDao.sumStock(invoiceId, "t.CENA_ZAKUPU_BRUTTO");
                    break;
                case SPRZEDAZY:
                    tmpAmount = documentItemDao.sumStock(invoiceId, "t.CENA_SPRZEDAZY");
                    break;
            }
        }

        // A null sum is returned as zero.
        netAmount = tmpAmount != null ? tmpAmount : BigDecimal.ZERO;
        return netAmount;
    }

    public Document findInvoice(Long id) {
        return new DocumentDao(context).findById(id);
    }

    public void deleteInvoices(List<Long> ids) {
        DocumentDao invoiceDao = new DocumentDao(context);
        DocumentItemDao lineDao = new DocumentItemDao(context);

        // First delete document lines that reference invoices
        lineDao.deleteByDocumentIds(ids);
        
        // Then delete the invoices themselves
        invoiceDao.deleteByIds(ids);
    }
}
