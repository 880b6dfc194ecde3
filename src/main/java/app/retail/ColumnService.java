/*
 * Reads the stored import column configurations and saves a new column order for them.
 */
package app.retail;

import android.content.Context;

import java.util.List;

import app.dao.LookupConfigDao;
import app.model.ImportColumn;
import core.BaseService;

public class ColumnService extends BaseService {

    public ColumnService(Context context) {
        super(context);
    }

    public List<ImportColumn> findColumns() {
        return new LookupConfigDao(context).findConfigs(false);
    }

    public void saveColumnOrder(List<ImportColumn> columns) {
        LookupConfigDao columnDao = new LookupConfigDao(context);
        // Each column's position becomes its index in the list and is updated one at a time, so
        // the list order becomes the stored order.
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).setPosition(i);
            columnDao.updateConfig(columns.get(i));
        }
    }
}
