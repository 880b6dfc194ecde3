/*
 * Subclasses pass a preference pair and a label resource. onCreate shows the switch with the
 * stored value, and OK writes the switch state back under the same pair.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import com.calbemex.activity.R;

import util.AppUtils;

/**
 * A dialog with one switch for one stored setting; OK stores it, Cancel closes without saving.
 */
public abstract class SwitchSettingDialog extends Dialog implements View.OnClickListener {

    /**
     * The pair's first part is the stored name and its second the default, so the switch starts at
     * the default until OK first stores a value.
     */
    private final Pair<String, Boolean> setting;
    private final int label;
    private Switch settingSwitch;

    protected SwitchSettingDialog(Activity activity, Pair<String, Boolean> setting, int label) {
        super(activity);
        this.setting = setting;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAkceptuj) {
            AppUtils.setPref(getContext(), setting, settingSwitch.isChecked());
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.switch_setting_dialog);
        settingSwitch = (Switch) findViewById(R.id.switchSetting);
        // setText gets a string resource id here, so label must be one.
        settingSwitch.setText(label);
        settingSwitch.setChecked(AppUtils.getPref(getContext(), setting, Boolean.class));
        findViewById(R.id.btnAkceptuj).setOnClickListener(this);
        findViewById(R.id.btnCofnij).setOnClickListener(this);
        AppUtils.applyDialogStyle(getWindow());
    }
}
