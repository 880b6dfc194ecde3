/*
 * Gives the DetailActivity base a ProductDataService, bound to this activity, as its choice
 * source.
 */
package com.calbemex.activity.ustawienia.zebra;

import app.retail.ProductDataService;
import app.dialog.DetailActivity;
import core.ChoiceHandler;

public class ZebraConfigurationActivity extends DetailActivity {
    @Override
    protected ChoiceHandler createSource() {
        return new ProductDataService(this);
    }
}
