package app.retail;

import android.content.Context;

import java.util.List;

import app.dao.BarcodeConfigDao;
import app.dao.GoodsDao;
import app.model.AppConfig;
import app.model.Product;
import core.BaseService;
import util.TextUtils;

public class ProductLookupService extends BaseService {

    GoodsDao productDao;
    BarcodeConfigDao vatRateDao;
    /**
     * Cached for the lifetime of this instance.
     */
    List<AppConfig> vatRates;

    public ProductLookupService(Context context) {
        super(context);
    }

    private GoodsDao getProductDao() {
        if(productDao == null) {
            productDao = new GoodsDao(context);
        }
        return  productDao;
    }

    private BarcodeConfigDao getVatRateDao() {
        if (vatRateDao == null) {
            vatRateDao = new BarcodeConfigDao(context);
        }
        return vatRateDao;
    }

    public List<AppConfig> getVatRates() {
        if (vatRates == null) {
            vatRates = getVatRateDao().findAll();
        }
        return vatRates;
    }

    /**
     * The first template whose part before the first "S" prefixes the symbol, and whose product
     * code part the symbol covers, decides the result. A prefix lookup returning null is returned
     * as is, without trying the exact-code lookup.
     */
    public Product findProductBySymbol(String symbol) {
        // A symbol matching a barcode template is looked up by its product code part only
        for (AppConfig vatRate : getVatRates()) {

            String symbolConfig = vatRate.getConfiguration();
            if (TextUtils.isNullOrEmpty(symbolConfig) || !symbolConfig.contains("S")) {continue;}

            int lastSEnd = symbolConfig.lastIndexOf("S") + 1;
            int nonS = symbolConfig.indexOf("S");
            String nonSPart = symbolConfig.substring(0, nonS);

            if (symbol.startsWith(nonSPart) && symbol.length() >= lastSEnd) {
                String symbolPartial = symbol.substring(0, lastSEnd);
                return getProductDao().findByCodePrefix(symbolPartial);
            }
        }

        // Reached only when no template matches.
        return getProductDao().findByCode(symbol);
    }
}
