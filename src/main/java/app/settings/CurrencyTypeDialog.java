/*
 * Shows three radio buttons for the price type used when editing, preselects the one whose code
 * matches the stored EDIT_PRICE_TYPE value, and writes the chosen code back when the accept button
 * is pressed. onCreate binds the views, fills the radios and attaches the listeners, and onClick
 * does the write and closes the dialog. The cancel button shares the same listener but falls to
 * the default branch, so it closes the dialog without writing.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.calbemex.activity.R;

import app.model.Product;
import prefs.PrefKeys;
import util.AppUtils;

/**
 * Dialog choosing which Product.PriceType code is stored under EDIT_PRICE_TYPE.
 */
public class CurrencyTypeDialog extends Dialog implements android.view.View.OnClickListener {

    public Button okButton;
    public Button cancelButton;
    public RadioButton purchaseNetRadio;
    public RadioButton purchaseGrossRadio;
    public RadioButton salesRadio;

    public CurrencyTypeDialog(final Activity activity) {
        super(activity);
    }

    /**
     * Starts from a copy of the current window attributes and changes only the width, so the
     * dialog spans the screen width and keeps its other window settings.
     */
    private void matchWidth() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAkceptuj:
                // If no radio is checked, as when the stored value matched none of the three
                // codes, nothing is written and the old value stays.
                if (purchaseNetRadio.isChecked())
                    AppUtils.setPref(getContext(), PrefKeys.EDIT_PRICE_TYPE, Product.PriceType.ZAKUPU_NETTO.getCode());
                else if (purchaseGrossRadio.isChecked())
                    AppUtils.setPref(getContext(), PrefKeys.EDIT_PRICE_TYPE, Product.PriceType.ZAKUPU_BRUTTO.getCode());
                else if (salesRadio.isChecked())
                    AppUtils.setPref(getContext(), PrefKeys.EDIT_PRICE_TYPE, Product.PriceType.SPRZEDAZY.getCode());
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android rejects a window feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ustawienia_default_faktura_currency_type_dialog);
        okButton = (Button) findViewById(R.id.btnAkceptuj);
        cancelButton = (Button) findViewById(R.id.btnCofnij);

        purchaseNetRadio = (RadioButton) findViewById(R.id.curTypeZakupuNetto);
        purchaseGrossRadio = (RadioButton) findViewById(R.id.curTypeZakupuBrutto);
        salesRadio = (RadioButton) findViewById(R.id.curTypeSprzedazy);

        // If the stored value is null, each equals below returns false and all three radios start
        // unchecked.
        Integer curType = AppUtils.getPref(getContext(), PrefKeys.EDIT_PRICE_TYPE, Integer.class);
        purchaseNetRadio.setChecked(Product.PriceType.ZAKUPU_NETTO.getCode().equals(curType));
        purchaseGrossRadio.setChecked(Product.PriceType.ZAKUPU_BRUTTO.getCode().equals(curType));
        salesRadio.setChecked(Product.PriceType.SPRZEDAZY.getCode().equals(curType));

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        matchWidth();
    }
}
