/*
 * Loads the stored gs_read_battery setting into the inherited value field, and sets one fixed
 * command from both reset and update, so either call leaves the same state.
 */
package app.task;

import android.content.Context;

import base.InfoTask;
import resources.GsSettings;

/**
 * 请求扫描枪电量
 */
public class ReadBatteryTask extends InfoTask {

    public ReadBatteryTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_read_battery");
    }

    @Override
    public void reset() {
        command = "{G1066}";
    }

    @Override
    public void update() {
        command = "{G1066}";
    }

}
