/*
 * Binds the SEARCH_ON_CAMERA preference and the smart_scan label to the shared switch dialog.
 */
package dialogs;

import android.app.Activity;

import com.calbemex.activity.R;

import prefs.PrefKeys;

/**
 * Switches smart scanning (PrefKeys.SEARCH_ON_CAMERA).
 */
public class SmartScanDialog extends SwitchSettingDialog {

    public SmartScanDialog(Activity activity) {
        super(activity, PrefKeys.SEARCH_ON_CAMERA, R.string.smart_scan);
    }
}
