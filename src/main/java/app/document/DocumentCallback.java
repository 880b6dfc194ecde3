/*
 * Declares a single callback method that is handed a ProductLine.
 */
package app.document;

import app.model.ProductLine;

public interface DocumentCallback {
    void onDocument(ProductLine doc);
}
