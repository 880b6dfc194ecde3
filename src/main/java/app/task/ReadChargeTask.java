/*
 * Loads the stored gs_read_charge setting into the inherited value field, and sets one fixed
 * command from both reset and update, so either call leaves the same state.
 */
package app.task;

import android.content.Context;

import base.InfoTask;
import resources.GsSettings;

/**
 * 查扫描枪当前是否处于充电状态
 */
public class ReadChargeTask extends InfoTask {

    public ReadChargeTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_read_charge");
    }

    @Override
    public void reset() {
        command = "{G2108?}";
    }

    @Override
    public void update() {
        command = "{G2108?}";
    }
}
