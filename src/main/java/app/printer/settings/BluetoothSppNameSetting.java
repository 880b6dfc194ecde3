/*
 * Printer setting for the Bluetooth SPP name, built like the HID name setting but with its own
 * title key and command strings. The read reply becomes a text condition with a text validator and
 * a length validator bounded by 0 and 100.
 */
package app.printer.settings;

import android.content.Context;

import core.BaseSetting;

import condition.TextCondition;

import resources.GsSettings;

public class BluetoothSppNameSetting extends BaseSetting {

    public BluetoothSppNameSetting(Context context) {
        super(context);
    }

    @Override
    protected void initTitle() {
        title = GsSettings.getValue(context, "gs_set_sppbluetoothname");
    }


    @Override
    public void initCommands() {
        // Identical to the default commands, so a reset to defaults sends the same strings.
        writeCommand = "{G1070/}{G1026}";
        readCommand = "{G1070?}";
    }
    @Override
    public void initDefaultCommands() {
        writeCommand = "{G1070/}{G1026}";
        readCommand = "{G1070?}";
    }

    @Override
    public void parseResponse(String response)
    {
        // The second slash-separated field is taken as the name: "x/dev1" gives "dev1", while "x"
        // or "x/" give an empty name, since split drops trailing empty strings.
        String[] parts = response.split("/");

        String bluetoothName = "";
        if(parts.length > 1) { bluetoothName = parts[1]; }

        TextCondition condition = new TextCondition(bluetoothName, GsSettings.getValue(context, "gs_condition_bluetoothname"));

        condition.setValidator(new validation.TextValidator());
        condition.setLengthValidator(new validation.LengthValidator(0, 100));
        super.setCondition(condition);
    }

}
