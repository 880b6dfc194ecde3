/*
 * Lets the user pick one of three price types and stores its code under whatever preference key
 * the caller passes in, so one dialog serves several settings. onCreate checks the radio that
 * matches the currently stored code. The single confirm button saves the checked choice and closes
 * the dialog.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.calbemex.activity.R;

import app.model.Product.PriceType;
import util.AppUtils;

public class PriceSettingDialog extends Dialog implements android.view.View.OnClickListener {

    public Button confirmButton;
    public RadioButton sellPriceRadio;
    public RadioButton netPurchaseRadio;
    public RadioButton grossPurchaseRadio;
    /**
     * The preference key used for every getPref and setPref call; the dialog never changes it.
     */
    final Pair<String, Integer> settingKey;

    public PriceSettingDialog(final Activity activity, final Pair<String, Integer> settingKey) {
        super(activity);
        this.settingKey = settingKey;
    }

    private void matchWidth() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        // The three checks are independent if statements. With no radio checked, nothing is
        // written. If several were checked, the last write, the gross purchase code, would be the
        // stored value.
        if (sellPriceRadio.isChecked())
            AppUtils.setPref(getContext(), settingKey, PriceType.SPRZEDAZY.getCode());
        if(netPurchaseRadio.isChecked())
            AppUtils.setPref(getContext(), settingKey, PriceType.ZAKUPU_NETTO.getCode());
        if(grossPurchaseRadio.isChecked())
            AppUtils.setPref(getContext(), settingKey, PriceType.ZAKUPU_BRUTTO.getCode());
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dokument_sum_settings_dialog);
        confirmButton = (Button) findViewById(R.id.btnAkceptuj);
        sellPriceRadio = (RadioButton) findViewById(R.id.rbCenaSprzedazy);
        netPurchaseRadio = (RadioButton) findViewById(R.id.rbCenaZakupuNetto);
        grossPurchaseRadio = (RadioButton) findViewById(R.id.rbCenaZakupuBrutto);

        // Each radio compares its code with the stored value, which is read again for each line. A
        // value that matches no code leaves all three radios unchecked.
        sellPriceRadio.setChecked(PriceType.SPRZEDAZY.getCode().equals(AppUtils.getPref(getContext(), settingKey, Integer.class)));
        netPurchaseRadio.setChecked(PriceType.ZAKUPU_NETTO.getCode().equals(AppUtils.getPref(getContext(), settingKey, Integer.class)));
        grossPurchaseRadio.setChecked(PriceType.ZAKUPU_BRUTTO.getCode().equals(AppUtils.getPref(getContext(), settingKey, Integer.class)));

        // Only the confirm button gets this listener, so onClick needs no view id check.
        confirmButton.setOnClickListener(this);

        matchWidth();
    }
}
