/*
 * Holds one line of a document: product barcode and name, stock quantity, three prices and an
 * order number. It is built from a cursor row or copied from another line, and its natural
 * ordering sorts lines by order number.
 */
package app.model;

import android.database.Cursor;

import java.math.BigDecimal;
import util.ValueFormatter;

public class DocumentLine implements Comparable<DocumentLine> {

        // Orders by descending order number; lines with the same number compare equal
        @Override
        public int compareTo(DocumentLine o) {
            // Example: lines numbered 3 and 5 sort as 5, 3. Both order numbers must be set, as
            // they are unboxed for the comparison.
            return Integer.compare(o.getOrderNumber(), orderNumber);
        }

        /**
         * Lines from the default constructor start at zero amounts; the cursor constructor
         * replaces them with whatever parseDecimal returns.
         */
        private BigDecimal stock = BigDecimal.ZERO;
        private BigDecimal sellPrice = BigDecimal.ZERO;
        private BigDecimal purchaseNet = BigDecimal.ZERO;
        private BigDecimal purchaseGross = BigDecimal.ZERO;

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public BigDecimal getPurchaseGross() {
            return purchaseGross;
        }

        public BigDecimal getPurchaseNet() {
            return purchaseNet;
        }

        /**
         * Id of the owning document, read from the DOKUMENT_ID column.
         */
        private long documentId;
        private long id;
        private String barcode;
        private String name;
        private Integer orderNumber;

        public void setPurchaseNet(BigDecimal purchaseNet) {
            this.purchaseNet = purchaseNet;
        }


        public long getDocumentId() {
            return documentId;
        }


        public long getId() {
            return id;
        }

        public BigDecimal getStock() {
            return stock;
        }

        public void setDocumentId(long documentId) {
            this.documentId = documentId;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setStock(BigDecimal stock) {
            this.stock = stock;
        }


        public String getBarcode() {
            return barcode;
        }

        public String getName() {
            return name;
        }

        public Integer getOrderNumber() {
            return orderNumber;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrderNumber(Integer orderNumber) {
            this.orderNumber = orderNumber;
        }



        public DocumentLine() {
        }

        public DocumentLine(Cursor cursor){
            // The ids are read as int and widened to long.
            this.id = cursor.getInt(cursor.getColumnIndex("ID"));
            this.documentId = cursor.getInt(cursor.getColumnIndex("DOKUMENT_ID"));
            this.barcode = cursor.getString(cursor.getColumnIndex("KOD_KRESKOWY"));
            this.name =  cursor.getString(cursor.getColumnIndex("NAZWA"));
            this.stock = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("STAN_MAGAZYNU")));
            this.sellPrice = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("CENA_SPRZEDAZY")));
            this.purchaseNet = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("CENA_ZAKUPU_NETTO")));
            this.purchaseGross = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("CENA_ZAKUPU_BRUTTO")));
            this.orderNumber = cursor.getInt(cursor.getColumnIndex("NR_KOLEJNY"));

        }


        /**
         * A null argument leaves every field at its default: zero amounts, null texts and order
         * number. BigDecimal values are immutable, so sharing them between the two lines links no
         * state.
         */
        public DocumentLine(DocumentLine documentLine) {

            if (null != documentLine) {
                this.id = documentLine.getId();
                this.documentId = documentLine.getDocumentId();
                this.barcode = documentLine.getBarcode();
                this.name = documentLine.getName();
                this.stock = documentLine.getStock();
                this.sellPrice = documentLine.getSellPrice();
                this.purchaseNet = documentLine.getPurchaseNet();
                this.purchaseGross = documentLine.getPurchaseGross();
                this.orderNumber = documentLine.getOrderNumber();
            }

        }
}
