/*
 * Subclasses store the templates, their pages and their field settings; handleChoice joins them.
 * It loads every field setting of the chosen template once, builds one print job per option from
 * the two value maps, and hands all the jobs to ZebraPrintUtils in one call with the template's
 * file name.
 */
package core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.ChoiceItem;
import common.ChoiceOption;
import common.PrinterSettingBase;
import zebra.print.ZebraPrintUtils;

/**
 * Source of the label templates (choices) and their fields, and the print driver behind the
 * choice dialog.
 */
public abstract class ChoiceHandler extends BaseService {

    public ChoiceHandler(Context context) {
        super(context);
    }

    public abstract List<ChoiceItem> findReportsPage(int page);

    public abstract List<ChoiceItem> findReports();

    public abstract ChoiceItem findReport(long reportId);

    public abstract void updateReport(ChoiceItem selected);

    public abstract long addReport();

    public abstract void removeReport(long reportId);

    public abstract void deleteReport(long reportId);

    public abstract void deactivateOthers(long reportId);

    public abstract List<PrinterSettingBase> findParams(long reportId, Integer page);

    public abstract void updateSetting(PrinterSettingBase setting);

    public abstract PrinterSettingBase createSetting(long reportId, String field, String key);

    public abstract void deleteSetting(long settingId);

    public abstract HashMap<String, String> mapEnabledValues(List<PrinterSettingBase> settings, ChoiceOption option);

    public abstract HashMap<String, String> mapDisabledValues(List<PrinterSettingBase> settings, ChoiceOption option);

    public abstract List<String> getColumnNames();

    /**
     * Prints the chosen template once per option: amount copies, or the option's own label count
     * (a document line's quantity) when no amount is given, else one. Fields marked for a barcode
     * are sent as barcode images, the others as variable data.
     */
    public void handleChoice(Integer amount, ChoiceItem item, ChoiceOption... options) {
        // Read once with a null page and reused for every option below.
        List<PrinterSettingBase> settings = findParams(item.getId(), null);
        List<ZebraPrintUtils.PrintJob> jobs = new ArrayList<>();
        for (ChoiceOption option : options) {
            // An explicit amount wins for every option: with amount 2 and options whose label
            // counts are 5 and 3, both print 2. With amount null, counts of 5 and null give 5
            // copies and 1 copy.
            Integer copies = amount != null ? amount : option.getLabelCount();
            jobs.add(new ZebraPrintUtils.PrintJob(mapDisabledValues(settings, option),
                    mapEnabledValues(settings, option), copies != null ? copies : 1));
        }
        // All jobs go out in one call; with no options the list is empty.
        ZebraPrintUtils.printTemplates(context, item.getFileName(), jobs);
    }
}
