package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;

import com.calbemex.activity.R;

import app.prefs.PrefKeys;
import util.AppUtils;

/**
 * Dialog with three switches for SHOW_INVOICE, SHOW_LABELS and SHOW_INVENTORY, all saved together.
 */
public class UnrecognizedSettingsDialog extends Dialog implements android.view.View.OnClickListener {

    public Button okButton;
    public Button cancelButton;
    public Switch invoiceSwitch;
    public Switch labelsSwitch;
    public Switch inventorySwitch;


    public UnrecognizedSettingsDialog(final Activity activity) {
        super(activity);
    }

    /**
     * Copies the current window attributes so that only the width changes.
     */
    private void matchWidth() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        // Only accept writes the settings. Cancel closes without saving, so any switch changes are
        // dropped.
        if (R.id.btnAkceptuj == v.getId()) {
            AppUtils.saveSetting(getContext(), PrefKeys.SHOW_INVOICE, invoiceSwitch.isChecked());
            AppUtils.saveSetting(getContext(), PrefKeys.SHOW_LABELS, labelsSwitch.isChecked());
            AppUtils.saveSetting(getContext(), PrefKeys.SHOW_INVENTORY, inventorySwitch.isChecked());
        }
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ustawienia_nierozpoznanych_dialog);
        okButton = (Button) findViewById(R.id.btnAkceptuj);
        cancelButton = (Button) findViewById(R.id.btnCofnij);

        invoiceSwitch = (Switch) findViewById(R.id.swichFaktura);
        labelsSwitch = (Switch) findViewById(R.id.switchEtykiety);
        inventorySwitch = (Switch) findViewById(R.id.switchInwentaryzacja);

        // Switches start from the stored values each time the dialog is created.
        invoiceSwitch.setChecked(AppUtils.loadSetting(getContext(), PrefKeys.SHOW_INVOICE, Boolean.class));
        labelsSwitch.setChecked(AppUtils.loadSetting(getContext(), PrefKeys.SHOW_LABELS, Boolean.class));
        inventorySwitch.setChecked(AppUtils.loadSetting(getContext(), PrefKeys.SHOW_INVENTORY, Boolean.class));

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        matchWidth();
    }
}
