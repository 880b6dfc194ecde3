/*
 * Lets the user search goods and add a picked or typed product as a line of the document whose id
 * comes in the fragment's arguments. onCreateView loads that document and a line service that
 * later callbacks rely on. List clicks and the typed-code button both go through ItemClickHandler.
 * In demo mode it caps the document's lines; otherwise it either saves the line at once with a
 * short confirmation, or opens a PriceEditDialog. onValue forwards values to that dialog. The
 * options menu shows either a currency-type entry or an "always one" toggle, depending on the
 * document type.
 */
package app.document;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbemex.activity.R;

import java.math.BigDecimal;
import java.util.List;

import app.dao.DocumentDao;
import app.dao.GoodsDao;
import app.model.Document;
import app.model.Product;
import prefs.PrefKeys;
import app.retail.DocumentLineService;
import app.settings.CurrencyTypeDialog;
import app.settings2.ValueCallback;
import app.model.DocumentType;
import app.warehouse.SearchListFragment;
import util.AppUtils;
import util.ChecksumValidator;

public class ItemListFragment extends SearchListFragment implements ValueCallback {

    /**
     * Used both to count a document's lines and to add new ones.
     */
    DocumentLineService itemDao;
    /**
     * Holds the most recently opened dialog so that onValue can pass values on to it.
     */
    PriceEditDialog quantityDialog;
    String documentId, documentTitle;
    Document document;
    /**
     * Recomputed by updateAutoSave before each submission, so it always reflects the current
     * preferences.
     */
    Boolean autoSave;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle bundle = getArguments();
        // The id must be a numeric string, because Long.valueOf below throws NumberFormatException
        // on a missing or non-numeric value.
        documentId = bundle.getString("dokumentId");
        documentTitle = bundle.getString("tytulDokumentu");
        document = new DocumentDao(getContext()).findById(Long.valueOf(documentId));
        itemDao = new DocumentLineService(getContext());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater i) {
        super.onCreateOptionsMenu(menu, i);
        i.inflate(R.menu.menu_dodaj_pozycje_list, menu);
        // Label and inventory documents hide the currency option and tick the "always one" item
        // from that type's own preference key. Every other type shows the currency option and
        // hides the toggle.
        final DocumentType docType = DocumentType.fromCode(document.getType(), getContext());
        if (DocumentType.ETYKIETY.equals(docType)) {
            final MenuItem currencyTypeMenuItem = menu.findItem(R.id.action_default_currency_type);
            currencyTypeMenuItem.setVisible(false);
            final MenuItem alwaysOneLabelMenuItem = menu.findItem(R.id.action_always_one_count);
            alwaysOneLabelMenuItem.setChecked(AppUtils.getPref(getActivity(), PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, Boolean.class));
        } else if (DocumentType.INWENTARYZACJA.equals(docType)) {
            final MenuItem currencyTypeMenuItem = menu.findItem(R.id.action_default_currency_type);
            currencyTypeMenuItem.setVisible(false);
            final MenuItem alwaysOneLabelMenuItem = menu.findItem(R.id.action_always_one_count);
            alwaysOneLabelMenuItem.setChecked(AppUtils.getPref(getActivity(), PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, Boolean.class));
        } else {
            final MenuItem currencyTypeMenuItem = menu.findItem(R.id.action_default_currency_type);
            currencyTypeMenuItem.setVisible(true);
            final MenuItem alwaysOneLabelMenuItem = menu.findItem(R.id.action_always_one_count);
            alwaysOneLabelMenuItem.setVisible(false);
        }
    }

    public void updateAutoSave() {
        // && binds tighter than ||, so the result is true only when a type's preference is on and
        // the document has that type's code. For example, an inventory document with the label
        // preference on and the inventory preference off gives false.
        autoSave = AppUtils.getPref(getContext(), PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, Boolean.class) && DocumentType.ETYKIETY.getCode() == document.getType()
                || AppUtils.getPref(getContext(), PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, Boolean.class) && DocumentType.INWENTARYZACJA.getCode() == document.getType();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The currency dialog opens, and the item is still passed on to the superclass, whose
        // result is returned.
        if (item.getItemId() == R.id.action_default_currency_type) {
            final CurrencyTypeDialog dialog = new CurrencyTypeDialog(getActivity());
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSavedMessage() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage("Zapamiętano pozycję");
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The Handler posts to the looper of the thread that shows the message.
        final Handler handler = new Handler();
        // closes the message on its own after one second
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // Removing the pending runnable on dismissal keeps the timed close from staying queued
        // after the user closes the message by hand.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog1) {
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new ItemClickHandler();
    }

    @Override
    public Boolean allowsAddWhenEmpty() {
        return true;
    }

    @Override
    public List<Product> loadItems(final String searchText, final int page) {
        final GoodsDao dao = new GoodsDao(rootView.getContext());
        final List<Product> products = dao.search(searchText, page);
        // When getActivity() returns null the search result is discarded and null is returned instead.
        if (getActivity() == null) {
            return null;
        }
        return products;
    }

    @Override
    public void onValue(final BigDecimal value, final int requestCode) {
        // Values arriving while no dialog is showing are dropped.
        if (quantityDialog != null && (quantityDialog.isShowing()) && quantityDialog instanceof PriceEditDialog) {
            quantityDialog.onValue(value, requestCode);
        }
    }

    public class ItemClickHandler implements AdapterView.OnItemClickListener, View.OnClickListener {

        private void submitTypedCode() {
            final String gs1Code = searchField.getText().toString();
            // The product is built from the raw typed code alone.
            final Product product = new Product(gs1Code);
            submitItem(product);
        }

        private void submitItem(final Product product) {
            // in demo mode a document takes at most 10 lines
            if (AppUtils.getPref(getContext(), PrefKeys.DEMO_MODE, Boolean.class)) {
                // In demo mode the line count comes from getPosition for this document. With 10
                // lines already present, the 11th submission shows the demo message and returns
                // without adding anything.
                final int documentLinesCount = itemDao.getPosition(document.getId());
                if (documentLinesCount >= 10) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext()).setMessage(R.string.tv_demo_message);
                    dialogBuilder.setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                    return;
                }
            }
            // The preferences are reread on every submission, so a toggle made in the menu takes
            // effect for the very next item.
            updateAutoSave();
            if (autoSave) {
                // The line is stored straight away with a null third argument and no quantity
                // dialog.
                itemDao.addLine(product, Long.valueOf(documentId), null);
                showSavedMessage();
            } else {
                // Each non-auto submission replaces the dialog reference that onValue forwards to.
                quantityDialog = new PriceEditDialog(getActivity(), product, documentId);
                quantityDialog.show();
            }
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            updateAutoSave();
            // The clicked row's item is taken from the list view and cast to Product.
            final Product p = (Product) listView.getItemAtPosition(position);
            submitItem(p);
        }

        // the typed code passes if any of the enabled checks accepts it
        private Boolean validateInput(Boolean checkOk) {
            // The UPC-A and eight-digit checks are skipped when ALLOW_ANY_CODE is on, but the EAN
            // checks are not. With no check enabled the result stays at the passed-in value. For
            // example, with only EAN-8 on, a 13-digit code gives false.
            final String gs1Code = searchField.getText().toString();
            final Boolean ean8Check = AppUtils.getPref(getContext(), PrefKeys.VALIDATE_EAN8, Boolean.class);
            if (ean8Check) {
                checkOk = checkOk || ChecksumValidator.isEan8(gs1Code);
            }
            final Boolean ean13Check = AppUtils.getPref(getContext(), PrefKeys.VALIDATE_EAN13, Boolean.class);
            if (ean13Check) {
                checkOk = checkOk || ChecksumValidator.isEan13(gs1Code);
            }
            Boolean upcaCheck = AppUtils.getPref(getContext(), PrefKeys.VALIDATE_UPCA, Boolean.class);
            if (upcaCheck && !AppUtils.getPref(getContext(), PrefKeys.ALLOW_ANY_CODE, Boolean.class)) {
                checkOk = checkOk || ChecksumValidator.isUpcA(gs1Code);
            }
            Boolean eightDigitsCheck = AppUtils.getPref(getContext(), PrefKeys.VALIDATE_EIGHT_DIGITS, Boolean.class);
            if (eightDigitsCheck && !AppUtils.getPref(getContext(), PrefKeys.ALLOW_ANY_CODE, Boolean.class)) {
                checkOk = checkOk || ChecksumValidator.isEightDigits(gs1Code);
            }
            return checkOk;
        }

        @Override
        public void onClick(final View v) {
            final Boolean validateInput = validateInput(Boolean.FALSE);
            if (validateInput) {
                submitTypedCode();
            } else {
                // The positive button submits the code anyway, while the negative one only closes
                // the dialog so the user can edit the field.
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.tv_nieprawidlowy_kod));
                dialogBuilder.setPositiveButton(R.string.tv_wprowadz, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        submitTypedCode();
                        dialog.dismiss();
                    }

                }).setNegativeButton(R.string.tv_popraw, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }

                });
                dialogBuilder.create().show();
            }
        }
    }
}
