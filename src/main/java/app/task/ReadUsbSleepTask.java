/*
 * Loads the stored gs_read_usbsleep setting into the inherited value field, and sets one fixed
 * command from both reset and update, so either call leaves the same state.
 */
package app.task;

import android.content.Context;

import base.InfoTask;
import resources.GsSettings;

/**
 * USB睡眠模式读取设置
 */
public class ReadUsbSleepTask extends InfoTask {

    public ReadUsbSleepTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_read_usbsleep");
    }

    @Override
    public void reset() {
        command = "{G2109?}";
    }

    @Override
    public void update() {
        command = "{G2109?}";
    }
}
