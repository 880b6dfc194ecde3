/*
 * Edits three ENTER_NEW_ITEM flags with switches. onCreate sets each switch from its stored value
 * and routes both buttons to onClick. onClick writes the values only for the accept button and
 * closes the dialog for either button. matchWidth then widens the window to the screen width.
 */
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

import prefs.PrefKeys;
import util.AppUtils;

/**
 * Dialog with three switches for ENTER_NEW_ITEM_FAKTURA, ENTER_NEW_ITEM_ETYKIETY and
 * ENTER_NEW_ITEM_INWENTARYZACJA, all saved together.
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
     * Starts from a copy of the current window attributes so that only the width changes.
     */
    private void matchWidth() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        // Switch changes stay in the views until accept is pressed. Cancel closes without writing,
        // so the stored flags keep their previous values.
        if (R.id.btnAkceptuj == v.getId()) {
            AppUtils.setPref(getContext(), PrefKeys.ENTER_NEW_ITEM_FAKTURA, invoiceSwitch.isChecked());
            AppUtils.setPref(getContext(), PrefKeys.ENTER_NEW_ITEM_ETYKIETY, labelsSwitch.isChecked());
            AppUtils.setPref(getContext(), PrefKeys.ENTER_NEW_ITEM_INWENTARYZACJA, inventorySwitch.isChecked());
        }
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before setContentView, because Android accepts window features only
        // until content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ustawienia_nierozpoznanych_dialog);
        okButton = (Button) findViewById(R.id.btnAkceptuj);
        cancelButton = (Button) findViewById(R.id.btnCofnij);

        invoiceSwitch = (Switch) findViewById(R.id.swichFaktura);
        labelsSwitch = (Switch) findViewById(R.id.switchEtykiety);
        inventorySwitch = (Switch) findViewById(R.id.switchInwentaryzacja);

        // Each switch opens showing its stored flag, so accepting without touching the switches
        // writes the same values back.
        invoiceSwitch.setChecked(AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_FAKTURA, Boolean.class));
        labelsSwitch.setChecked(AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_ETYKIETY, Boolean.class));
        inventorySwitch.setChecked(AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_INWENTARYZACJA, Boolean.class));

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        matchWidth();
    }
}
