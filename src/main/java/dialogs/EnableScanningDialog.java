/*
 * Binds the CAMERA_ENABLED preference and the enable_scanning label to the shared switch dialog.
 */
package dialogs;

import android.app.Activity;

import com.calbemex.activity.R;

import prefs.PrefKeys;

/**
 * Switches scanning on or off (PrefKeys.CAMERA_ENABLED).
 */
public class EnableScanningDialog extends SwitchSettingDialog {

    public EnableScanningDialog(Activity activity) {
        super(activity, PrefKeys.CAMERA_ENABLED, R.string.enable_scanning);
    }
}
