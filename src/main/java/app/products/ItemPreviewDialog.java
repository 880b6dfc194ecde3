/*
 * Displays one product's details as read-only rows in a full-width dialog, with an optional print
 * action. onCreate binds every view and then fills, disables, widens and styles them, in that
 * order because each later step reads the views bound first. Cancelling or tapping the accept
 * button dismisses the dialog. The print icon appears only when the print preference is on, and
 * opens a ChoiceDialog with the product and a ProductDataService. A focused barcode input reports
 * editor actions to onEditorAction, which does nothing here so that subclasses can react to a new
 * barcode.
 */
package app.products;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbemex.activity.R;

import android.support.v4.content.ContextCompat;
import prefs.PrefKeys;
import app.dialog.ChoiceDialog;
import app.model.Product;
import app.retail.ProductDataService;
import util.AppUtils;
import util.TextUtils;
import util.ValueFormatter;

public class ItemPreviewDialog  extends Dialog
            implements View.OnClickListener,
            TextView.OnEditorActionListener,
            DialogInterface.OnCancelListener
    {

        Product item;
        public Button acceptButton;
        public TextView barcodeView;
        public TextView symbolView;
        public TextView nameView;
        public TextView quantityView;
        public TextView sellPriceView;
        public TextView buyGrossView;
        public TextView buyNetView;
        public TextView extraInfoView;

        LinearLayout symbolRow;
        LinearLayout quantityRow;
        LinearLayout sellPriceRow;
        LinearLayout buyNetRow;
        LinearLayout buyGrossRow;
        LinearLayout extraInfoRow;

        EditText barcodeInput;

        ImageView printIcon;
        /**
         * Created only when printing is allowed, which is also the only case where the print icon
         * gets a click listener, so the print branch of onClick runs only once this exists.
         */
        ProductDataService printer;

        public ItemPreviewDialog(Context context, Product item) {
            super(context);
            this.item = item;
        }

        private void fillFields() {
            // The barcode is always shown. Every other field is filled only when the product has a
            // name, so a product with no name leaves them unset.
            barcodeView.setText(item.getBarcode());
            if(item.getName() != null) {
                // A null or empty symbol falls back to the barcode. Because styleRows hides the
                // symbol row only for a null symbol, an empty symbol keeps the row visible with
                // the barcode in it.
                symbolView.setText(TextUtils.isNullOrEmpty(item.getSymbol()) ? item.getBarcode() : item.getSymbol());
                nameView.setText(item.getName());
                quantityView.setText(ValueFormatter.toPlainStringOrNull(item.getStock()));
                sellPriceView.setText(ValueFormatter.formatMoney(item.getSellPrice()));
                buyGrossView.setText(ValueFormatter.formatMoney(item.getPurchaseGross()));
                buyNetView.setText(ValueFormatter.formatMoney(item.getPurchaseNet()));

                extraInfoView.setText(item.getExtraInfo());
            }
        }

        private void fitDialogWidth() {
            WindowManager.LayoutParams l = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps every other window setting and changes
            // only the width, so it matches the parent.
            l.copyFrom(getWindow().getAttributes());
            l.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(l);
        }

        /**
         * Disabling these views keeps the preview read-only; the barcode input is left out, so it
         * can still take text.
         */
        private void setFieldsEnabled(Boolean enabled) {
            symbolView.setEnabled(enabled);
            nameView.setEnabled(enabled);
            quantityView.setEnabled(enabled);
            sellPriceView.setEnabled(enabled);
            buyGrossView.setEnabled(enabled);
            buyNetView.setEnabled(enabled);
            barcodeView.setEnabled(enabled);
            extraInfoView.setEnabled(enabled);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Registered as this dialog's own cancel listener in onCreate; subclasses that
            // override it call this to keep the dismiss.
            dismiss();
        }

        // Hides rows without a value and alternates the background colour of the visible ones
        public void styleRows(){
            int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.biel), ContextCompat.getColor(getContext(), R.color.grey)};
            // i counts the rows left visible, so the stripes alternate among shown rows only.
            // Example: with no symbol but with stock and a sell price, the symbol row is hidden,
            // the quantity row gets colors[0] and the sell price row gets colors[1]. The barcode
            // and name rows are not styled here.
            int i = 0;
            if(item.getSymbol() == null)
                symbolRow.setVisibility(View.GONE);
            else
                symbolRow.setBackgroundColor(colors[(i++) % 2]);

            if(item.getStock() == null)
                quantityRow.setVisibility(View.GONE);
            else
                quantityRow.setBackgroundColor(colors[(i++) % 2]);

            if(item.getSellPrice() == null)
                sellPriceRow.setVisibility(View.GONE);
            else
                sellPriceRow.setBackgroundColor(colors[(i++) % 2]);

            if(item.getPurchaseNet() == null)
                buyNetRow.setVisibility(View.GONE);
            else
                buyNetRow.setBackgroundColor(colors[(i++) % 2]);

            if(item.getPurchaseGross() == null)
                buyGrossRow.setVisibility(View.GONE);
            else
                buyGrossRow.setBackgroundColor(colors[(i++) % 2]);

            if(item.getExtraInfo() == null)
                extraInfoRow.setVisibility(View.GONE);
            else
                extraInfoRow.setBackgroundColor(colors[(i++) % 2]);
        }

        @Override
        public void onClick(View view) {
            // Only the print icon keeps the dialog open; the accept button, the other view given
            // this listener, dismisses it.
            if(view.getId() == R.id.iv_print) {
                new ChoiceDialog(getContext(), printer, item).show();
            } else dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature has to be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.podglad_pozycji);
            acceptButton = (Button) findViewById(R.id.btnAkceptuj);
            symbolView = (TextView) findViewById(R.id.etSymbol);
            barcodeView = (TextView) findViewById(R.id.etKodKreskowy);
            nameView = (TextView) findViewById(R.id.etNazwa);
            quantityView = (TextView) findViewById(R.id.etIlosc);
            sellPriceView = (TextView) findViewById(R.id.etCenaSprzedazy);
            buyGrossView = (TextView) findViewById(R.id.etCenaZakupuBrutto);
            buyNetView = (TextView) findViewById(R.id.etCenaZakupuNetto);

            barcodeInput = (EditText) findViewById(R.id.etKodKreskowyHidden);

            extraInfoView = (TextView) findViewById(R.id.tvDodatkoweInfo);

            symbolRow = (LinearLayout) findViewById(R.id.llSymbol);
            quantityRow = (LinearLayout) findViewById(R.id.llIlosc);
            sellPriceRow = (LinearLayout) findViewById(R.id.llCenaSprzedazy);
            buyNetRow = (LinearLayout) findViewById(R.id.llCenaZakupuNetto);
            buyGrossRow = (LinearLayout) findViewById(R.id.llCenaZakupuBrutto);
            extraInfoRow = (LinearLayout) findViewById(R.id.llDodatkoweInfo);

            printIcon = (ImageView) findViewById(R.id.iv_print);

            acceptButton.setOnClickListener(this);
            fillFields();
            setFieldsEnabled(Boolean.FALSE);
            fitDialogWidth();
            setOnCancelListener(this);
            styleRows();
            // Focus goes to the barcode input so that its key and IME actions reach
            // onEditorAction.
            barcodeInput.requestFocus();
            barcodeInput.setOnEditorActionListener(this);


            // This preference decides both the icon's visibility and whether its listener and the
            // print service are set up.
            Boolean printAllowed = AppUtils.getPref(getContext(), PrefKeys.PRINT_ENABLED, Boolean.class);
            printIcon.setVisibility(printAllowed ? View.VISIBLE : View.GONE);

            if(printAllowed) {
                printIcon.setOnClickListener(this);
                printer = new ProductDataService(getContext());
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Returns false so the event is left to default handling; subclasses override this to
            // act on a new barcode.
            return false;
        }
    }
