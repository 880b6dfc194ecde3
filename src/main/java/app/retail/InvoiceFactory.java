/*
 * Creates a document of a given type with both dates set to the current time and stores it.
 */
package app.retail;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Date;

import app.dao.DocumentDao;
import app.model.Document;
import core.BaseService;
import app.model.DocumentType;

public class InvoiceFactory extends BaseService {

    public InvoiceFactory(Context context) {
        super(context);
    }

    public Document createInvoice(String name, DocumentType documentType) {
        Date now = new Date();
        Document document = new Document(0L, name, documentType.getCode(), now, now, 0, BigDecimal.ZERO, false);
        DocumentDao invoiceDao = new DocumentDao(context);
        // The 0L id passed to the constructor is replaced by the id that insertDocument returns.
        document.setId(invoiceDao.insertDocument(document));
        return document;
    }
}
