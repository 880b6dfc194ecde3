/*
 * Loads the stored gs_read_upload_battery setting into the inherited value field, and sets one
 * fixed command from both reset and update, so either call leaves the same state.
 */
package app.task;

import android.content.Context;

import base.InfoTask;
import resources.GsSettings;

/**
 * 充电后传电量到设备开
 */
public class ReadUploadBatteryTask extends InfoTask {

    public ReadUploadBatteryTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_read_upload_battery");
    }

    @Override
    public void reset() {
        command = "{G2110?}";
    }

    @Override
    public void update() {
        command = "{G2110?}";
    }
}
