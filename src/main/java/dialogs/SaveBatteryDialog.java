/*
 * Binds the SAVE_BATTERY_MODE preference and the save_battery_mode label to the shared switch
 * dialog.
 */
package dialogs;

import android.app.Activity;

import com.calbemex.activity.R;

import prefs.PrefKeys;

/**
 * Switches the battery saving mode (PrefKeys.SAVE_BATTERY_MODE).
 */
public class SaveBatteryDialog extends SwitchSettingDialog {

    public SaveBatteryDialog(Activity activity) {
        super(activity, PrefKeys.SAVE_BATTERY_MODE, R.string.save_battery_mode);
    }
}
