package app.task;

import android.content.Context;

import base.InfoTask;
import settings.GsSettings;

/**
 * 请求扫描枪电量
 */
public class ReadBatteryTask extends InfoTask {

    public ReadBatteryTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.read(context, "gs_read_battery");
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
