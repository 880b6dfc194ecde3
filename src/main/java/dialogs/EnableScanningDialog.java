package dialogs;

import android.app.Activity;

import com.calbemex.activity.R;

import prefs.PrefKeys;

/**
 * Switches scanning on or off (PrefKeys.ENABLE_SCANNING).
 */
public class EnableScanningDialog extends SwitchSettingDialog {

    public EnableScanningDialog(Activity activity) {
        super(activity, PrefKeys.ENABLE_SCANNING, R.string.enable_scanning);
    }
}
