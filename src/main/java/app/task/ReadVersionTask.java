/*
 * Loads the stored gs_read_version setting into the inherited value field, and sets one fixed
 * command from both reset and update, so either call leaves the same state.
 */
package app.task;

import android.content.Context;

import base.InfoTask;
import resources.GsSettings;

/**
 * 请求扫描枪固件版本号
 */
public class ReadVersionTask extends InfoTask {

    public ReadVersionTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_read_version");
    }

    @Override
    public void reset() {
        command = "{G1064}";
    }

    @Override
    public void update() {
        command = "{G1064}";
    }
}
