/*
 * Lets the user add product lines to one document, chosen by the "dokumentId" argument.
 * onCreateView parses and loads that document and computes the mode flag, and every other method
 * relies on this having run first. A found or typed code reaches onItemChosen, which applies the
 * demo limit and hands a Product to selectItem. selectItem resolves unknown codes through a prefix
 * match, then either saves a line at once when autoAddMode is set or opens a PriceEditDialog.
 * Saved lines appear in the last-position panel through showItemInfo, and each dialog exit path
 * calls onDialogDismissed. The options menu reads and writes per-document-type preferences that
 * selectItem and updateModeFlags consult for each item.
 */
package app.document;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import common.ProductInfo;
import app.model.Document;
import app.model.DocumentLine;
import app.model.Product;
import prefs.PrefKeys;
import app.retail.DocumentLineService;
import app.settings.CurrencyTypeDialog;
import app.settings2.BaseFragment;
import app.settings2.ValueCallback;
import app.model.DocumentType;
import com.calbemex.activity.R;
import util.AppUtils;
import util.ValueFormatter;

public class DocumentItemsFragment extends BaseFragment implements ValueCallback {

    /**
     * Created in onCreateView; every product lookup and line save in this fragment goes through
     * it.
     */
    DocumentLineService repository;
    /**
     * Argument string that is parsed with Long.parseLong both when loading the document and when
     * auto-adding a line, so a non-numeric value throws NumberFormatException.
     */
    String documentId;
    /**
     * Loaded from documentId in onCreateView; its type code selects every per-type preference and
     * branch below.
     */
    Document document;
    String documentTitle;
    /**
     * Recomputed by updateModeFlags at view creation and again at the start of each selectItem, so
     * a settings change takes effect on the next item. When true, items are saved straight away
     * instead of through the price dialog.
     */
    Boolean autoAddMode;

    // widoki
    protected LinearLayout lastPositionLayout;

    /**
     * Maps the document type to its new-item preference key; for any type other than the four
     * listed cases it returns null.
     */
    private Pair<String, Boolean> getNewItemSetting() {
        Pair<String, Boolean> setting = null;

        switch (DocumentType.fromCode(document.getType(), getContext())) {
            case FAKTURA:
                setting = PrefKeys.ENTER_NEW_ITEM_FAKTURA;
                break;
            case ETYKIETY:
                setting = PrefKeys.ENTER_NEW_ITEM_ETYKIETY;
                break;
            case INWENTARYZACJA:
                setting = PrefKeys.ENTER_NEW_ITEM_INWENTARYZACJA;
                break;
            case PRZYWIESZKI:
                setting = PrefKeys.ENTER_NEW_ITEM_PRZYWIESZKI;
                break;
        }
        return setting;
    }

    private void showSavedToast() {
        // With the USE_TOAST preference on, only a toast is shown; otherwise a message dialog
        // opens and is closed after 1000 ms if it is still showing.
        if (AppUtils.getPref(getActivity(), PrefKeys.USE_TOAST, Boolean.class)) {
            AppUtils.showToast(appContext, "Zapamiętano pozycję");
        }
        else {
            messageDialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                .setMessage("Zapamiętano pozycję")
                .create();
            messageDialog.setOnDismissListener(this);
            messageDialog.show();

            final Handler handler  = new Handler();
            final Runnable runnable= new Runnable() {
                @Override public void run() {
                    if (messageDialog.isShowing()) {
                        // If dialog is still showing after 1 second, dismiss
                        messageDialog.dismiss();
                    }
                }
            };

            // A Dialog holds a single dismiss listener, so this one replaces the fragment set just
            // above. Removing the pending runnable means a dismiss before the second is up leaves
            // no callback queued, and onDialogDismissed still runs.
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismiss always stop the runner
                    handler.removeCallbacks(runnable);
                    onDialogDismissed();
                }
            });

            handler.postDelayed(runnable, 1000);
        }
    }

    private void showItemInfo(final View row, final DocumentLine documentLine) {
        // Posts to the UI thread so it can be called from any thread. The first row reads
        // "orderNumber. name": order 3 with a null name gives "3. ". The price and stock rows are
        // hidden when their value is null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastPositionLayout.setVisibility(View.VISIBLE);
                TextView tvNazwa = (TextView) row.findViewById(R.id.tvNazwa);
                TextView tvSymbol = (TextView) row.findViewById(R.id.tvSymbol);
                TextView tvIlosc = (TextView) row.findViewById(R.id.tvIlosc);
                TextView tvCena = (TextView) row.findViewById(R.id.tvCena);

                tvNazwa.setText(documentLine.getOrderNumber() + ". " + (documentLine.getName() != null ? documentLine.getName() : ""));
                tvSymbol.setText(documentLine.getBarcode() != null ? documentLine.getBarcode() : "");

                if (documentLine.getPurchaseNet() != null) {
                    tvCena.setVisibility(View.VISIBLE);
                    tvCena.setText((getContext().getString(R.string.tv_cena_netto)) + " " + ValueFormatter.formatMoney(documentLine.getPurchaseNet()) + getContext().getString(R.string.unit_currency));
                }
                else {
                    tvCena.setVisibility(View.GONE);
                }

                if (documentLine.getStock() != null) {
                    tvIlosc.setVisibility(View.VISIBLE);
                    tvIlosc.setText(getContext().getResources().getString(R.string.tv_ilosc) + ValueFormatter.toPlainStringOrNull(documentLine.getStock()));
                }
                else {
                    tvIlosc.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showAddItemDialog(String barcode, String title, final ProductInfo item) {
        // item may be null, in which case only the Ok button is offered.
        final Product product = (Product) item;

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getContext());
        alertDialog.setMessage(title);
        // Not cancelable, so the dialog closes only through a button or an explicit dismiss, and
        // each of these reaches onDialogDismissed or the dismiss listener.
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogDismissed();
            }
        });
        if (product != null) {
            alertDialog.setPositiveButton("Dodaj nowy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the temporary flag before calling selectItem again makes the
                    // new-item check there fail, so the second pass saves or edits the product
                    // instead of reopening this dialog.
                    product.setTemporary(false);
                    selectItem(product);
                    dialog.dismiss();
                }
            });
        }
        // selectItem passes null here, so the dialog it opens shows only the message, without a
        // title.
        if (barcode != null) {
            alertDialog.setTitle(barcode);
        }
        messageDialog = alertDialog.create();
        messageDialog.setOnDismissListener(this);
        messageDialog.show();
    }

    @Override
    public void selectItem(ProductInfo item) {
        Product product = (Product) item;

        // Refreshed for every item so that preference changes made since the view was created
        // apply.
        updateModeFlags();

        final DocumentType documentType = DocumentType.fromCode(document.getType(), getContext());
        DocumentLine matchedLine = null;

        // A null product or an id of 0 means the code was not found in the product table; a prefix
        // match is tried before falling back to the add dialog.
        if (product == null || product.getId() == 0) { // BARCODE NOT FOUND

            Pair<DocumentLine, Product> result = repository.matchProductPrefix(product);

            if (result != null) {
                matchedLine = result.first;
                Product variant = result.second;

                // Outside FAKTURA documents, and when not auto-adding, the matched variant is
                // saved at once with the matched line's stock as its quantity text, and the method
                // returns without any dialog. Otherwise the variant replaces the product, and
                // matchedLine is passed on to PriceEditDialog below.
                if (!DocumentType.FAKTURA.equals(documentType) && !autoAddMode) {
                    DocumentLine addedLine = repository.addLineDetailed(variant, document.getId(), null, ValueFormatter.toPlainStringOrNull(matchedLine.getStock()), null);

                    showItemInfo(rootView, addedLine);
                    showSavedToast();
                    resetInput();
                    return;
                } else {
                    product = variant;
                }
            }

            // Stays true for a document type outside the four cases, so an unlisted type still
            // prompts the add dialog.
            Boolean addmode = true;

            switch (documentType) {
                case FAKTURA:
                    addmode = AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_FAKTURA, Boolean.class);
                    break;
                case ETYKIETY:
                    addmode = AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_ETYKIETY, Boolean.class);
                    break;
                case INWENTARYZACJA:
                    addmode = AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_INWENTARYZACJA, Boolean.class);
                    break;
                case PRZYWIESZKI:
                    addmode = AppUtils.getPref(getContext(), PrefKeys.ENTER_NEW_ITEM_PRZYWIESZKI, Boolean.class);
                    break;
            }

            // Only a temporary product with its type's new-item preference on stops here at the
            // add dialog; the return keeps the item from also being saved.
            if (addmode && product.getTemporary()) {
                showAddItemDialog(null, getString(R.string.err_nie_znaleziono_symbolu) + product.getBarcode(), product);
                scheduleRetry(100, 2);
                return;
            }
        }

        // Input is reset before either path below saves or edits the item.
        resetInput();

        // Auto-add saves one line directly, using documentId parsed as a long, then confirms the
        // save and shows the line.
        if (autoAddMode) {

            DocumentLine line = repository.addLine(product, Long.parseLong(documentId), null);

            showSavedToast();
            showItemInfo(rootView, line);
        } else {
            // Each way out of the price dialog (back, cancel, button click) calls
            // onDialogDismissed. Only the accept button, and only when it produced a line,
            // refreshes the last-position panel.
            itemDialog = new PriceEditDialog(getActivity(), product, documentId, matchedLine) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    onDialogDismissed();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    onDialogDismissed();
                }

                @Override
                public void onClick(View view) {
                    super.onClick(view);

                    onDialogDismissed();
                    AppUtils.hideKeyboard(getActivity().getWindow());

                    if (view.getId() == R.id.btnAkceptuj && getDocumentLine() != null) {
                        showItemInfo(rootView, getDocumentLine());
                    }
                }
            };
            itemDialog.setOnDismissListener(this);
            itemDialog.show();
        }
    }

    @Override
    protected void onItemChosen(String result, ProductInfo item) {

        // Demo mode caps a document. When getPosition returns 10 or more, for example 10, the demo
        // message is shown instead of adding; at 9 the item is still added.
        if (AppUtils.getPref(getContext(), PrefKeys.DEMO_MODE, Boolean.class) && repository.getPosition(document.getId()) >= 10) {
            Dialog dialog =
            new android.support.v7.app.AlertDialog.Builder(getContext())
                .setMessage(R.string.tv_demo_message)
                .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
            .create();
            dialog.setOnDismissListener(this);
            dialog.show();
        }
        else {
            Product product = (Product) item;
            // A code with no matching product is wrapped in a new Product built from the raw text,
            // which selectItem then tries to resolve.
            selectItem(product == null ? new Product(result) : product);
        }
    }

    @Override
    protected Product findItem(String result) {
        return repository.findProduct(result);
    }

    public void updateModeFlags() {
        // True only for an ETYKIETY document with ALWAYS_ONE_COUNT_ETYKIETY on, or an
        // INWENTARYZACJA document with ALWAYS_ONE_COUNT_INWENTARYZACJA on; FAKTURA and PRZYWIESZKI
        // documents never auto-add.
        autoAddMode = (AppUtils.getPref(getContext(), PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, Boolean.class) && DocumentType.ETYKIETY.getCode() == document.getType())
                || (AppUtils.getPref(getContext(), PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, Boolean.class) && DocumentType.INWENTARYZACJA.getCode() == document.getType());
    }

    @Override
    public void onValue(BigDecimal value, int sourceId) {
        // Forwards the value only while a PriceEditDialog is showing; otherwise the value is
        // dropped.
        if (itemDialog != null && itemDialog.isShowing() && itemDialog instanceof PriceEditDialog) {
            ((PriceEditDialog) itemDialog).onValue(value, sourceId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dodaj_pozycje_camera, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Reads document, so onCreateView must already have loaded it.
        Pair<String, Boolean> setting = getNewItemSetting();

        MenuItem newDocument = menu.findItem(R.id.action_enter_new_item);
        newDocument.setChecked(AppUtils.getPref(getActivity(), setting, Boolean.class)); // base on settings

        // set menu items related to different document types
        DocumentType type = DocumentType.fromCode(document.getType(), getContext());

        // Only ETYKIETY and INWENTARYZACJA show the always-one-count toggle, each checked from its
        // own preference; every other type shows the currency type action instead.
        if (DocumentType.ETYKIETY.equals(type)) {
            menu.findItem(R.id.action_default_currency_type).setVisible(false);
            menu.findItem(R.id.action_always_one_count).setChecked(AppUtils.getPref(getActivity(), PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, Boolean.class));
        } else if (DocumentType.INWENTARYZACJA.equals(type)) {
            menu.findItem(R.id.action_default_currency_type).setVisible(false);
            menu.findItem(R.id.action_always_one_count).setChecked(AppUtils.getPref(getActivity(), PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, Boolean.class));
        } else {
            menu.findItem(R.id.action_default_currency_type).setVisible(true);
            menu.findItem(R.id.action_always_one_count).setVisible(false);
        }
        optionsMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.lastPositionLayout = (LinearLayout) rootView.findViewById(R.id.llLastPosition);
        final Bundle bundle = getArguments();
        documentId = bundle.getString("dokumentId");
        documentTitle = bundle.getString("tytulDokumentu");
        repository = new DocumentLineService(getContext());
        // findInvoice is called for every document type, keyed by the parsed id.
        document = repository.findInvoice(Long.parseLong(documentId));

        // Must follow loading document, because the flag depends on its type.
        updateModeFlags();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_enter_new_item:

                // Flips the checked state and stores it under this document type's key, the same
                // key that selectItem reads.
                Boolean result = !item.isChecked();

                item.setChecked(result);

                AppUtils.setPref(getActivity(), getNewItemSetting(), result);
                break;
            case R.id.action_default_currency_type:
                Dialog dialog = new CurrencyTypeDialog(getActivity());
                dialog.show();
                // onCurrencyDialogShown runs after show, and the dismiss listener is attached only
                // afterwards.
                onCurrencyDialogShown();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onCurrencyDialogDismissed();
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
