/*
 * Printer setting for the Bluetooth HID name: the title comes from GsSettings, and fixed command
 * strings read and write the value. parseResponse turns the read reply into a text condition
 * checked by a text validator and a length validator with bounds 0 and 100.
 */
package app.printer.settings;

import android.content.Context;

import core.BaseSetting;

import condition.TextCondition;

import resources.GsSettings;

public class BluetoothHidNameSetting extends BaseSetting {

    public BluetoothHidNameSetting(Context context) {
        super(context);
    }

    @Override
    protected void initTitle() {
        title = GsSettings.getValue(context, "gs_set_hidbluetoothname");
    }


    @Override
    public void initCommands() {
        // Same strings as initDefaultCommands, so restoring defaults leaves the commands that are
        // sent unchanged.
        writeCommand = "{G1073/}{G1026}";
        readCommand = "{G1073?}";
    }
    @Override
    public void initDefaultCommands() {
        writeCommand = "{G1073/}{G1026}";
        readCommand = "{G1073?}";
    }

    @Override
    public void parseResponse(String response)
    {
        // The name is the field after the first slash: "a/b/c" gives "b". A reply with no slash,
        // or ending in one trailing slash, splits to a single part and leaves the name empty,
        // because split drops trailing empty strings.
        String[] parts = response.split("/");

        String bluetoothName = "";
        if(parts.length > 1) { bluetoothName = parts[1]; }

        TextCondition condition = new TextCondition(bluetoothName, GsSettings.getValue(context, "gs_condition_bluetoothname"));

        condition.setValidator(new validation.TextValidator());
        condition.setLengthValidator(new validation.LengthValidator(0, 100));
        super.setCondition(condition);
    }

}
