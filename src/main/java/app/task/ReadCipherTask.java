package app.task;

import android.content.Context;

import crypto.KeyProvider;
import base.InfoTask;
import settings.GsSettings;

/**
 * 请求扫描枪加密模式
 */
public class ReadCipherTask extends InfoTask {

    public ReadCipherTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.read(context, "gs_cipher");
    }

    @Override
    public void reset() {
        command = (new KeyProvider(context)).buildCommand();
    }

    @Override
    public void update() {
        command = (new KeyProvider(context)).buildCommand();
    }
}
