/*
 * Adds, lists, updates and deletes AppConfig entries through a BarcodeConfigDao created on first
 * use.
 */
package app.retail;

import android.content.Context;

import java.util.List;

import app.dao.BarcodeConfigDao;
import app.model.AppConfig;
import core.BaseService;

public class VatRateService extends BaseService {

    BarcodeConfigDao vatRateDao;

    public VatRateService(Context context) {
        super(context);
    }

    public void addVatRate(AppConfig vatRate) {
        // The id from insert is set on the passed object, so the caller's instance carries it
        // afterwards.
        vatRate.setId(getVatRateDao().insert(vatRate));
    }

    public void removeVatRate(AppConfig item) {
        // The item is written through update; deleteVatRate is the method that removes a row by
        // id.
        getVatRateDao().update(item);
    }

    public BarcodeConfigDao getVatRateDao() {
        if (vatRateDao == null) {
            vatRateDao = new BarcodeConfigDao(context);
        }
        return vatRateDao;
    }

    public List<AppConfig> getVatRates() {
        // Reads from the DAO on every call, with no cached copy.
        return getVatRateDao().findAll();
    }

    public void deleteVatRate(Long vatRateId) {
        getVatRateDao().deleteById(vatRateId);
    }
}
