/*
 * Paged list screen backed by a ProductDataService. Adding an item with a positive id opens
 * ZebraConfigurationActivity and passes the id as the "configId" parameter.
 */
package com.calbemex.activity.ustawienia.zebra;

import java.util.HashMap;
import java.util.Map;

import core.ChoiceHandler;
import app.dialog.PagedListActivity;
import app.retail.ProductDataService;

public class ZebraListConfigurationActivity extends PagedListActivity {
    @Override
    protected ChoiceHandler createSource() {
        return new ProductDataService(this);
    }

    @Override
    protected void addItem(long id) {
        // An id of zero or below opens nothing.
        if (id > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("configId", String.valueOf(id));
            openPageWithParams(ZebraConfigurationActivity.class, params);
        }
    }

}
