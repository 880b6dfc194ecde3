package app.printer.settings;

import android.content.Context;

import core.BaseSetting;

import condition.CharacterCondition;
import condition.StateCondition;

import resources.GsSettings;

/**
 * Printer setting for the postamble, whose read reply holds two values after the first slash.
 * parseResponse stores the state as the main condition and the character as the second condition,
 * each labelled from GsSettings.
 */
public class PostambleSetting extends BaseSetting {

    public PostambleSetting(Context context) {
        super(context);
    }

    @Override
    protected void initTitle() {
        title = GsSettings.getValue(context, "gs_set_postamblecharacter");
    }


    @Override
    public void initCommands() {
        // The default commands use the same strings, so resetting does not change what is sent.
        writeCommand = "{G2043//}{G1026}";
        readCommand = "{G2043?}";
    }
    @Override
    public void initDefaultCommands() {
        writeCommand = "{G2043//}{G1026}";
        readCommand = "{G2043?}";
    }

    @Override
    public void parseResponse(String response)
    {
        // "x/0/;" gives state "0" and character ";"; "x/0//" splits to two parts because trailing
        // empty strings are dropped, so a slash character is read back as an empty string.
        String[] parts = response.split("/");

        // The state falls back to "1" when the reply has no second field.
        String stan = "1";
        if(parts.length > 1) { stan = parts[1]; }

        StateCondition stateCondition = new StateCondition(stan,  GsSettings.getValue(context, "gs_condition_state"));
        super.setCondition(stateCondition);

        String st = "";
        if(parts.length > 2) { st = parts[2]; }

        CharacterCondition characterCondition = new CharacterCondition(st, GsSettings.getValue(context, "gs_condition_postamblecharacter"));
        super.setSecondCondition(characterCondition);

    }

}
