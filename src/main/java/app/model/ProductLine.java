package app.model;

import common.ChoiceOption;

public class ProductLine extends DocumentLine implements ChoiceOption {

    public ProductLine(DocumentLine documentLine) {
        super(documentLine);
    }

    @Override
    public Integer getCode() {
        // Throws ArithmeticException when stock has a nonzero fraction or exceeds int range.
        return getStock().intValueExact();
    }

    Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
