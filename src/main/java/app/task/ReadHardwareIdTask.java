/*
 * Loads the stored gs_hardware_id setting into the inherited value field, and sets one fixed
 * command from both reset and update, so either call leaves the same state.
 */
package app.task;

import android.content.Context;

import base.InfoTask;
import resources.GsSettings;

/**
 * 请求扫描枪硬件ID
 */
public class ReadHardwareIdTask extends InfoTask {
    public ReadHardwareIdTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_hardware_id");
    }

    @Override
    public void reset() {
        command = "{G1065}";
    }

    @Override
    public void update() {
        command = "{G1065}";
    }
}
