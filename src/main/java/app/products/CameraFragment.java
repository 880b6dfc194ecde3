/*
 * Shows a looked-up product in an ItemPreviewDialog whose exit paths also close this screen. A
 * barcode entered in that dialog starts the next lookup through a ProductLookupService. The
 * service is built in onCreateView and backs findItem, so lookups rely on the view having been
 * created first.
 */
package app.products;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.model.Product;
import app.retail.ProductLookupService;
import common.ProductInfo;
import app.settings2.BaseFragment;
import util.TextUtils;

public class CameraFragment extends BaseFragment {

    ProductLookupService repository;

    @Override
    public void selectItem(ProductInfo parsedResult) {
        // The cast assumes every result passed here is a Product; any other ProductInfo throws
        // ClassCastException.
        Product product = (Product) parsedResult;
        // Each way of leaving the preview (back key, cancel, button click) also closes this
        // screen, after the dialog's own handling has run. The print icon leaves the preview open
        // behind the template choice.
        previewDialog = new ItemPreviewDialog(codeField.getContext(), product) {

            @Override
            public void onBackPressed() {
                super.onBackPressed();
                closeScreen();
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                super.onCancel(dialogInterface);
                closeScreen();
            }

            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (view.getId() != com.calbemex.activity.R.id.iv_print) closeScreen();
            }

            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Receives editor actions from the dialog's barcode input, because the dialog
                // registers itself as that field's listener; this override replaces the dialog's
                // own no-op.
                String barcode = view.getText().toString();
                if(!TextUtils.isNullOrEmpty(barcode)) {
                    // Only an Enter key event or the IME Done action triggers a lookup, so other
                    // actions on a non-empty field are ignored. The preview is dismissed before
                    // the lookup result and the typed barcode are handed to onItemChosen.
                    if( (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) {
                        dismiss();
                        Product item = findItem(barcode);
                        onItemChosen(barcode, item);
                    }

                }
                // Returning false leaves the event unconsumed, so default handling still runs.
                return false;
            }
        };
        previewDialog.setOnDismissListener(this);
        previewDialog.show();
    }

    @Override
    protected Product findItem(String barcode) {
        return repository.findProductBySymbol(barcode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The camera menu is inflated before the base class adds its items, and the resulting menu
        // is kept in optionsMenu.
        inflater.inflate(com.calbemex.activity.R.menu.menu_przegladaj_camera, menu);
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle b) {
        repository = new ProductLookupService(getHostContext());
        return super.onCreateView(layoutInflater, viewGroup, b);
    }
}
