/*
 * Backs printer label templates. It stores templates and their parameters through two DAOs, and
 * builds the maps used to fill a label from a Product or a ProductLine. Each parameter holds a
 * field name and a key. The two map methods split the parameters by their generate-barcode flag
 * and map each key to the field's text from readFieldValue. getColumnNames supplies the field
 * names to choose from, taken from the import column configurations plus one document-price field.
 */
package app.retail;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dao.LookupConfigDao;
import app.dao.ZebraPrinterConfigDao;
import app.dao.ZebraPrinterParamDao;
import app.model.ImportColumn;
import app.model.PrinterSetting;
import app.model.Product;
import app.model.ProductLine;
import app.model.ReportFile;
import core.ChoiceHandler;
import common.ChoiceItem;
import common.ChoiceOption;
import common.PrinterSettingBase;
import util.ValueFormatter;

public class ProductDataService extends ChoiceHandler {

    /**
     * Each DAO field is created by its public getter on first use and reused after that.
     */
    ZebraPrinterConfigDao reportDao;
    ZebraPrinterParamDao reportLineDao;
    LookupConfigDao columnDao;

    public ProductDataService(Context context) {
        super(context);
    }

    public LookupConfigDao getColumnDao() {
        if (columnDao == null) {
            columnDao = new LookupConfigDao(context);
        }
        return columnDao;
    }

    @Override
    public List<ChoiceItem> findReportsPage(int page) {
        return getReportDao().findPage(page);
    }

    @Override
    public List<ChoiceItem> findReports() {
        // The set filtered with true is returned when it is not empty; otherwise the set filtered
        // with false is returned, so the result is empty only when both are.
        List<ChoiceItem> reports = getReportDao().findPageFiltered(null, true);
        if (reports.isEmpty()) {
            reports.addAll(getReportDao().findPageFiltered(null, false));
        }
        return reports;
    }

    @Override
    public ChoiceItem findReport(long reportId) {
        return getReportDao().findById(reportId);
    }

    @Override
    public void updateReport(ChoiceItem selected) {
        getReportDao().update(selected);
    }

    @Override
    public long addReport() {
        // The new template starts with ReportFile's default values, and only its generated id is
        // returned.
        ReportFile emptyTemplate = new ReportFile();
        long reportId = getReportDao().insert(emptyTemplate);
        return reportId;
    }

    /**
     * removeReport and deleteReport make the same deleteById call.
     */
    @Override
    public void removeReport(long templateId) {
        getReportDao().deleteById(templateId);
    }
    
    @Override
    public void deleteReport(long reportId) {
        getReportDao().deleteById(reportId);
    }

    @Override
    public void deactivateOthers(long reportId) {
        // The whole operation is left to the DAO, with reportId as the template to leave
        // untouched.
        getReportDao().deactivateOthers(reportId);
    }

    public ZebraPrinterConfigDao getReportDao() {
        if (reportDao == null) {
            reportDao = new ZebraPrinterConfigDao(context);
        }
        return reportDao;
    }

    @Override
    public List<PrinterSettingBase> findParams(long reportId, Integer page) {
        return getReportLineDao().findParams(reportId, page);
    }

    @Override
    public void updateSetting(PrinterSettingBase field) {
        getReportLineDao().update(field);
    }

    @Override
    public void deleteSetting(long settingId) {
        getReportLineDao().deleteById(settingId);
    }

    @Override
    public PrinterSettingBase createSetting(long reportId, String field, String key) {
        PrinterSetting reportString = new PrinterSetting(reportId, field, key);
        // The generated id is written back so the returned setting can be updated or deleted by
        // id.
        long id = getReportLineDao().insert(reportString);
        reportString.setId(id);
        return reportString;
    }

    public ZebraPrinterParamDao getReportLineDao() {
        if (reportLineDao == null) {
            reportLineDao = new ZebraPrinterParamDao(context);
        }
        return reportLineDao;
    }

    @Override
    public HashMap<String, String> mapEnabledValues(List<PrinterSettingBase> settings, ChoiceOption product) {
        HashMap<String, String> valueMap = new HashMap<>();
        for (PrinterSettingBase setting : settings) {
            // Only parameters with the flag set go into this map, and mapDisabledValues takes the
            // rest. Together the two maps cover every parameter; when two parameters share a key,
            // the later one in the list overwrites the earlier.
            if (setting.isGenerateBarcode()) {
                String value = readFieldValue(setting.getName(), product);
                valueMap.put(setting.getValue(), value);
            }
        }
        return valueMap;
    }

    @Override
    public HashMap<String, String> mapDisabledValues(List<PrinterSettingBase> settings, ChoiceOption option) {
        HashMap<String, String> valueMap = new HashMap<>();
        for (PrinterSettingBase setting : settings) {
            if (!setting.isGenerateBarcode()) {
                String value = readFieldValue(setting.getName(), option);
                valueMap.put(setting.getValue(), value);
            }
        }
        return valueMap;
    }

    @Override
    public List<String> getColumnNames() {
        // The column list comes from findConfigs(true), while ColumnService reads
        // findConfigs(false).
        List<ImportColumn> columns = getColumnDao().findConfigs(true);
        List<String> columnNames = new ArrayList<>();
        for (ImportColumn column : columns) {
            // "NAZWA_KONTYNUACJA" is left out of the offered names.
            if (!column.getType().equals("NAZWA_KONTYNUACJA")) {
                columnNames.add(column.getType());
            }
        }

        // "CENA_Z_DOKUMENTU" is appended last. readFieldValue resolves it only for a ProductLine,
        // so for a Product it gives the empty string.
        columnNames.add("CENA_Z_DOKUMENTU");
        return  columnNames;
    }

    private String readFieldValue(String field, ChoiceOption item) {
        // An unknown field name, or an item that is neither a Product nor a ProductLine, yields
        // the empty string.
        String value = "";

        if (item instanceof Product) {
            Product product = ((Product) item);
            switch (field) {
                case "KOD_KRESKOWY":
                    value = product.getBarcode();
                    break;
                case "SYMBOL":
                    value = product.getSymbol();
                    break;
                case "NAZWA":
                    value = product.getName();
                    break;
                case "CENA_ZAKUPU_NETTO":
                    // Numbers in this branch go through formatMoney, while the ProductLine branch
                    // uses toPlainStringOrNull, so the same field can print differently for the
                    // two item kinds.
                    value = ValueFormatter.formatMoney(product.getPurchaseNet());
                    break;
                case "CENA_ZAKUPU_BRUTTO":
                    value = ValueFormatter.formatMoney(product.getPurchaseGross());
                    break;
                case "STAN_MAGAZYNU":
                    value = ValueFormatter.formatMoney(product.getStock());
                    break;
                case "CENA_SPRZEDAZY":
                    value = ValueFormatter.formatMoney(product.getSellPrice());
                    break;
            }
        }
        else if (item instanceof ProductLine) {

            ProductLine productLine = ((ProductLine) item);

            switch (field) {
                case "KOD_KRESKOWY":
                    // A line without a product gives the empty string for each product field.
                    value = productLine.getProduct() != null ? productLine.getProduct().getBarcode() : "";
                    break;
                case "SYMBOL":
                    value = productLine.getProduct() != null ? productLine.getProduct().getSymbol() : "";
                    break;
                case "NAZWA":
                    value = productLine.getProduct() != null ? productLine.getProduct().getName() : "";
                    break;
                case "CENA_ZAKUPU_NETTO":
                    value = productLine.getProduct() != null ? ValueFormatter.toPlainStringOrNull(productLine.getProduct().getPurchaseNet()) : "";
                    break;
                case "CENA_ZAKUPU_BRUTTO":
                    value = productLine.getProduct() != null ? ValueFormatter.toPlainStringOrNull(productLine.getProduct().getPurchaseGross()) : "";
                    break;
                case "CENA_Z_DOKUMENTU":
                    // Read from the line itself, not its product, so it needs no product check.
                    value = ValueFormatter.toPlainStringOrNull(productLine.getPurchaseNet());
                    break;
                case "STAN_MAGAZYNU":
                    value = productLine.getProduct() != null ? ValueFormatter.toPlainStringOrNull(productLine.getProduct().getStock()) : "";
                    break;
                case "CENA_SPRZEDAZY":
                    value = productLine.getProduct() != null ? ValueFormatter.toPlainStringOrNull(productLine.getProduct().getSellPrice()) : "";
                    break;
            }
        }

        return value;
    }
}
