/*
 * Holds one product, built from a saved row's values, from a parsed import line, or from a barcode
 * alone as a temporary product. PriceType maps the three price kinds to stored integer codes and
 * back. toString lists the id, codes, name, stock and prices one per line.
 */
package app.model;

import common.ChoiceOption;
import common.ProductInfo;
import java.math.BigDecimal;
import util.ValueFormatter;

public class Product implements ProductInfo, ChoiceOption {

        private long id;
        private String barcode;
        private String symbol;
        private String name;
        private String extraInfo;
        /**
         * False for every product except one made from a barcode alone.
         */
        private Boolean temporary = false;
        private BigDecimal stock;
        private BigDecimal sellPrice;
        private BigDecimal purchaseNet;
        private BigDecimal purchaseGross;

        public void setStock(BigDecimal stock) {
            this.stock = stock;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        /**
         * Used by CsvProductParser.parseLine, which fills the fields through the setters; id stays
         * 0.
         */
        public Product() {
        }

        @Override
        public Integer getLabelCount(){
            // Always null for products, unlike ProductLine, which derives its count from stock.
            return null;
        }

        /**
         * Codes: purchase net 0, purchase gross 1, sale 2.
         */
        public enum PriceType {
            ZAKUPU_NETTO(0),
            ZAKUPU_BRUTTO(1),
            SPRZEDAZY(2);

            final Integer code;

            PriceType(int code) {
                this.code = code;
            }

            public Integer getCode() {
                return code;
            }

            /**
             * The type stored under the code, or null for a code no type has.
             */
            public static PriceType fromCode(Integer code) {
                for (PriceType type : values()) {
                    // A null code matches no type, so fromCode(null) returns null.
                    if (type.code.equals(code)) {
                        return type;
                    }
                }
                return null;
            }
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public BigDecimal getPurchaseGross() {
            return purchaseGross;
        }

        public BigDecimal getPurchaseNet() {
            return purchaseNet;
        }

        public String getExtraInfo() {
            return extraInfo;
        }


        public void setTemporary(Boolean temporary) {
                this.temporary = temporary;
            }

        public long getId() {
            return id;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getName() {
            return name;
        }

        public BigDecimal getStock() {
            return stock;
        }

        public String getSymbol() {
            return symbol;
        }

        public Boolean getTemporary() {
            return temporary;
        }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setPurchaseGross(BigDecimal purchaseGross) {
        this.purchaseGross = purchaseGross;
    }

    public void setPurchaseNet(BigDecimal purchaseNet) {
        this.purchaseNet = purchaseNet;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gross purchase price is printed before net; extraInfo and temporary are left out. Null
         * prices are passed to toPlainStringOrNull rather than formatted here.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(id).append("\n");
            sb.append(barcode).append("\n");
            sb.append(symbol).append("\n");
            sb.append(name).append("\n");
            sb.append(ValueFormatter.toPlainStringOrNull(stock)).append("\n");
            sb.append(ValueFormatter.toPlainStringOrNull(sellPrice)).append("\n");
            sb.append(ValueFormatter.toPlainStringOrNull(purchaseGross)).append("\n");
            sb.append(ValueFormatter.toPlainStringOrNull(purchaseNet)).append("\n");

            return sb.toString();
        }




        /**
         * Takes net purchase price before gross, the reverse of the order toString prints them.
         */
        public Product(long id, String barcode, String symbol, String name, BigDecimal stock, BigDecimal sellPrice, BigDecimal purchaseNet, BigDecimal purchaseGross, String extra_info) {
            this.id = id;
            this.barcode = barcode;
            this.symbol = symbol;
            this.name = name;
            this.stock= stock;
            this.sellPrice = sellPrice;
            this.purchaseNet = purchaseNet;
            this.purchaseGross = purchaseGross;
            this.extraInfo = extra_info;
        }

        /**
         * Marks a product known only by its barcode; every other field stays null and id stays 0.
         */
        public Product(String barcode) {
            this.barcode = barcode;
            this.temporary = true;
        }

}
