/*
 * Wraps a document line with a linked Product and a label count taken from its stock quantity.
 */
package app.model;

import java.math.BigDecimal;

import common.ChoiceOption;

public class ProductLine extends DocumentLine implements ChoiceOption {

    public ProductLine(DocumentLine documentLine) {
        super(documentLine);
    }

    @Override
    public Integer getLabelCount() {
        // A whole quantity gives that many labels, any other one label.
        return getStock().remainder(BigDecimal.ONE).signum() == 0 ? getStock().intValueExact() : 1;
    }

    Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
