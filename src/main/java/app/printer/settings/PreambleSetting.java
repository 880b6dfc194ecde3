/*
 * Printer setting for the preamble, parsed like the postamble: after the first slash come a state,
 * which becomes the main condition, and a character, which becomes the second condition. Title,
 * command strings and condition labels are its own.
 */
package app.printer.settings;

import android.content.Context;

import core.BaseSetting;

import condition.CharacterCondition;
import condition.StateCondition;

import resources.GsSettings;

public class PreambleSetting extends BaseSetting {

    public PreambleSetting(Context context) {
        super(context);
    }

    @Override
    protected void initTitle() {
        title = GsSettings.getValue(context, "gs_set_preamblecharacter");
    }


    @Override
    public void initCommands() {
        // Matches initDefaultCommands, so resetting to defaults leaves the commands unchanged.
        writeCommand = "{G2042//}{G1026}";
        readCommand = "{G2042?}";
    }
    @Override
    public void initDefaultCommands() {
        writeCommand = "{G2042//}{G1026}";
        readCommand = "{G2042?}";
    }

    @Override
    public void parseResponse(String response)
    {
        // "x/1/#" gives state "1" and character "#"; a bare "x" gives the default state "1" and an
        // empty character.
        String[] parts = response.split("/");

        String stan = "1";
        if(parts.length > 1) { stan = parts[1]; }

        setCondition(new StateCondition(stan, GsSettings.getValue(context, "gs_condition_state")));

        String st = "";
        if(parts.length > 2) { st = parts[2]; }
        setSecondCondition(new CharacterCondition(st, GsSettings.getValue(context, "gs_condition_preamblecharacter")));

    }

}
