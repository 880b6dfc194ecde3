/*
 * Loads the stored gs_cipher setting into the inherited value field, and builds command from a new
 * KeyProvider on every reset or update, so it is recomputed each time rather than kept from an
 * earlier call.
 */
package app.task;

import android.content.Context;

import crypto.KeyProvider;
import base.InfoTask;
import resources.GsSettings;

/**
 * 请求扫描枪加密模式
 */
public class ReadCipherTask extends InfoTask {

    public ReadCipherTask(Context context) {
        super(context);
    }

    @Override
    protected void readValue() {
        value = GsSettings.getValue(context, "gs_cipher");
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
