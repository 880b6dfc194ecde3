package dialogs;

import android.app.Activity;

import com.calbemex.activity.R;

import prefs.PrefKeys;

/**
 * Switches smart scanning (PrefKeys.SMART_SCAN).
 */
public class SmartScanDialog extends SwitchSettingDialog {

    public SmartScanDialog(Activity activity) {
        super(activity, PrefKeys.SMART_SCAN, R.string.smart_scan);
    }
}
