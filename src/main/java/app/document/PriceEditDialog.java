/*
 * Shows a dialog for one product within a document, where the user enters a quantity and a net
 * price and accepts to add a new line or update an existing one. onCreate looks up the views and
 * takes starting values from a given line, from the line found by lineId, or from the
 * EDIT_PRICE_TYPE preference. It then shapes the layout by the type of the document fetched with
 * findInvoice. Accept, cancel, tab switches and print all go through onClick, and calculator
 * results come back through onValue. The constructor used decides whether lineId and callback are
 * set, and so whether accepting updates a line or adds one.
 */
package app.document;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ChoiceDialog;
import app.model.Document;
import app.model.DocumentLine;
import app.model.Product;
import app.model.ProductLine;
import app.retail.DocumentLineService;
import app.retail.ProductDataService;
import app.settings2.ValueCallback;
import com.calbemex.activity.R;
import com.nmaltais.calcdialog.CalcDialog;
import android.support.v4.content.ContextCompat;
import app.model.DocumentType;
import prefs.PrefKeys;
import util.AppUtils;
import util.TextUtils;
import util.ValueFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

/**
 * Implements ValueCallback so calculator results can be pushed into the stock and price fields
 * through onValue.
 */
public class PriceEditDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener, DialogInterface.OnCancelListener, ValueCallback {

    public Button acceptButton;
    public Button cancelButton;
    public EditText stockEdit;
    public EditText priceEdit;
    TextView barcodeText;
    TextView symbolText;
    TextView nameText;
    TextView chooseText;
    TextView infoText;
    TextView quantityText;
    TextView salePriceText;
    TextView grossPurchaseText;
    TextView netPurchaseText;
    TextView stateText;
    TextView extraInfoText;
    TextView extraInfoText2;
    LinearLayout inventoryStockLayout;
    LinearLayout priceLayout;
    LinearLayout buttonsLayout;
    LinearLayout symbolLayout;
    LinearLayout quantityLayout;
    LinearLayout salePriceLayout;
    LinearLayout netPurchaseLayout;
    LinearLayout grossPurchaseLayout;
    LinearLayout stateLayout;
    LinearLayout extraInfoLayout;
    LinearLayout cardInfoLayout;
    LinearLayout cardInfoButton;
    LinearLayout cardInput;
    LinearLayout cardInputButton;
    LinearLayout menuLayout;
    LinearLayout chooseLayout;
    LinearLayout infoLayout;
    ImageView calcButton;
    ImageView priceCalcButton;
    ImageView printButton;
    FragmentActivity activity;
    Product product;
    /**
     * Parsed from the string given to the constructor. It is looked up with findInvoice in
     * onCreate and again on every click.
     */
    Long documentId;
    /**
     * Non-null only through the five-argument constructor; together with a found line it selects
     * update mode in onClick.
     */
    Long lineId;
    /**
     * Working copy of the line. It is set by the four-argument constructor, replaced in onCreate
     * when findLine succeeds, or built from the result of addLineDetailed after an add.
     */
    ProductLine documentLine;
    /**
     * Created in onCreate, so onClick works only after the dialog has been created.
     */
    DocumentLineService documentRepository;
    /**
     * Created only when PRINT_ENABLED is true, which is also the only case where the print button
     * gets this listener.
     */
    ProductDataService printRepository;
    DocumentCallback callback;
    private Integer position;

    /**
     * documentId is the id passed to findInvoice, so it picks the document whose type shapes the
     * layout. The list adapter passes the line's document id here. Long.parseLong throws
     * NumberFormatException on null or non-numeric text.
     */
    public PriceEditDialog(FragmentActivity activity, Product product, String documentId) {
        super(activity);
        this.activity = activity;
        this.product = product;
        this.documentId = Long.parseLong(documentId);
    }

    /**
     * Works on a copy of the given line, if any, with the product attached. This constructor
     * leaves lineId and callback null, so accept always takes the add-new-line path.
     */
    public PriceEditDialog(FragmentActivity activity, Product product, String documentId, DocumentLine documentLine) {
        this(activity, product, documentId);
        if (documentLine != null) {
            this.documentLine = new ProductLine(documentLine);
            this.documentLine.setProduct(product);
        }
    }

    /**
     * Only this constructor sets callback, by casting the activity; an activity that is not a
     * DocumentCallback throws ClassCastException here. lineId is used with findLine, and the
     * adapter passes the line id into it.
     */
    public PriceEditDialog(FragmentActivity activity, Product product, String documentId, Long lineId, Integer position) {
        super(activity);
        this.callback = (DocumentCallback) activity;
        this.activity = activity;
        this.product = product;
        this.documentId = Long.parseLong(documentId);
        this.lineId = lineId;
        this.position = position;
    }

    /**
     * Closes the confirmation alert if one is given, hides the keyboard and dismisses this dialog.
     * It then restores the info tab as selected, with the same colours the card_info_btn branch
     * sets, so a later show starts on the info card.
     */
    private void dismissAndResetTabs(DialogInterface di) {
        if(di != null){
            di.dismiss();
        }
        AppUtils.hideKeyboard(getWindow());
        dismiss();
        cardInfoLayout.setVisibility(View.VISIBLE);
        cardInput.setVisibility(View.GONE);
        infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.biel));
        infoLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
        chooseText.setTextColor(ContextCompat.getColor(getContext(), R.color.icons_transparent));
        chooseLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
    }

    /**
     * Fills the price field with the product price that matches the EDIT_PRICE_TYPE preference
     * code. Purchase net, purchase gross and sell price are tried in turn. An unmatched code or a
     * null product price leaves the field as it was. Reads product directly, so it needs a
     * product.
     */
    private void fillPriceFromSettings() {
        Integer pricePrefValue = AppUtils.getPref(getContext(), PrefKeys.EDIT_PRICE_TYPE, Integer.class);
        if (Product.PriceType.ZAKUPU_NETTO.getCode().equals(pricePrefValue) && product.getPurchaseNet() != null)
            priceEdit.setText(ValueFormatter.formatMoney(product.getPurchaseNet()));
        else if (Product.PriceType.ZAKUPU_BRUTTO.getCode().equals(pricePrefValue) && product.getPurchaseGross() != null)
            priceEdit.setText(ValueFormatter.formatMoney(product.getPurchaseGross()));
        else if (Product.PriceType.SPRZEDAZY.getCode().equals(pricePrefValue) && product.getSellPrice() != null)
            priceEdit.setText(ValueFormatter.formatMoney(product.getSellPrice()));
    }

    /**
     * The barcode is always shown. Every other field is filled only when the product has a name,
     * so a product built from just a barcode shows only the barcode.
     */
    private void fillFields() {
        barcodeText.setText(product.getBarcode());
        if (product.getName() != null) {
            if (product.getName() != null)
                nameText.setText(product.getName());
            quantityText.setText(ValueFormatter.toPlainStringOrNull(product.getStock()));
            stateText.setText(ValueFormatter.toPlainStringOrNull(product.getStock()));
            salePriceText.setText(ValueFormatter.formatMoney(product.getSellPrice()));
            grossPurchaseText.setText(ValueFormatter.formatMoney(product.getPurchaseGross()));
            netPurchaseText.setText(ValueFormatter.formatMoney(product.getPurchaseNet()));
            // An empty or null symbol falls back to the barcode.
            symbolText.setText(TextUtils.isNullOrEmpty(product.getSymbol()) ? product.getBarcode() : product.getSymbol());

            // The first extra info view is made visible only when there is text. Otherwise its
            // visibility stays as the layout set it.
            if (!TextUtils.isNullOrEmpty(product.getExtraInfo())) {
                extraInfoText.setVisibility(View.VISIBLE);
                extraInfoText.setText(product.getExtraInfo());
                extraInfoText2.setText(product.getExtraInfo());
            }
        }
    }

    /**
     * Copies the current window attributes before widening to MATCH_PARENT, so the other
     * attributes are kept when they are set back.
     */
    private void fitWindowWidth() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Shapes the input area by document type. Types not listed keep the full layout and the
     * default focus.
     */
    private void configureForDocType(Document orderHeader) {
        DocumentType docType = DocumentType.fromCode(orderHeader.getType(), getContext());
        switch(docType){
            // PRZYWIESZKI takes no input, so the keyboard is hidden, the price and stock input
            // rows are emptied, and only the accept button remains.
            case PRZYWIESZKI:
                AppUtils.hideKeyboard(getWindow());
                priceLayout.removeAllViewsInLayout();
                inventoryStockLayout.removeAllViewsInLayout();
                buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);
                buttonsLayout.removeView(cancelButton);
                break;
            // ETYKIETY and INWENTARYZACJA take only a quantity, and the editor action on the stock
            // field accepts.
            case ETYKIETY:
            case INWENTARYZACJA:
                AppUtils.showKeyboard(getWindow());
                priceLayout.removeAllViewsInLayout();
                stockEdit.requestFocus();
                stockEdit.setOnEditorActionListener(this);
                break;
            case FAKTURA:
                AppUtils.showKeyboard(getWindow());
                // The price field gets focus only when a given line is being added with a positive
                // stock. For example, a line with stock 2 and no lineId focuses price; stock 0, or
                // editing by lineId, focuses stock. The editor action on the price field accepts.
                if (documentLine != null && documentLine.getStock() != null && documentLine.getStock().compareTo(BigDecimal.ZERO) > 0 && lineId == null) {
                    priceEdit.requestFocus();
                } else {
                    stockEdit.requestFocus();
                }
                priceEdit.setOnEditorActionListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Called with false in onCreate to make the product info fields read-only. The stock and price
     * edit fields are not touched here.
     */
    private void setFieldsEnabled(Boolean enable) {
        barcodeText.setEnabled(enable);
        nameText.setEnabled(enable);
        quantityText.setEnabled(enable);
        salePriceText.setEnabled(enable);
        grossPurchaseText.setEnabled(enable);
        netPurchaseText.setEnabled(enable);
        symbolText.setEnabled(enable);
    }

    public ProductLine getDocumentLine() {
        return documentLine;
    }

    @Override
    public void onValue(BigDecimal value, int calcDialogId) {
        // A null value is ignored.
        if (value != null) {
            EditText editText = null;
            String newValue = null;

            // 100 is the stock calculator, 200 the price calculator
            if (100 == calcDialogId) {
                // Stock is written as a plain number, while price is money-formatted.
                editText = stockEdit;
                newValue = ValueFormatter.toPlainStringOrNull(value);
            } else if (200 == calcDialogId) {
                editText = priceEdit;
                newValue = ValueFormatter.formatMoney(value);
            } else {
                return;
            }

            editText.setText(newValue);
            // Moves focus to the next view downward so input can continue without a tap.
            View v = editText.focusSearch(View.FOCUS_DOWN);
            if (v != null) {
                v.requestFocus();
            }
        }
    }

    /**
     * Hides each info row whose product value is null and stripes the remaining rows with two
     * colours, so visible rows keep alternating. For example, with a null symbol and both stock
     * and sell price set, the symbol row is hidden, stock gets biel and sell price gets grey. The
     * extra info row is last, so it does not advance the index.
     */
    public void updateRowBackgrounds() {
        int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.biel), ContextCompat.getColor(getContext(), R.color.grey)};
        int colorIndex = 0;
        if (product.getSymbol() == null) {
            symbolLayout.setVisibility(View.GONE);
        } else {
            symbolLayout.setBackgroundColor(colors[colorIndex]);
            colorIndex++;
        }
        if (product.getStock() == null) {
            quantityLayout.setVisibility(View.GONE);
        } else {
            quantityLayout.setBackgroundColor(colors[colorIndex % 2]);
            colorIndex++;
        }
        if (product.getSellPrice() == null) {
            salePriceLayout.setVisibility(View.GONE);
        } else {
            salePriceLayout.setBackgroundColor(colors[colorIndex % 2]);
            colorIndex++;
        }
        if (product.getPurchaseNet() == null) {
            netPurchaseLayout.setVisibility(View.GONE);
        } else {
            netPurchaseLayout.setBackgroundColor(colors[colorIndex % 2]);
            colorIndex++;
        }
        if (product.getPurchaseGross() == null) {
            grossPurchaseLayout.setVisibility(View.GONE);
        } else {
            grossPurchaseLayout.setBackgroundColor(colors[colorIndex % 2]);
            colorIndex++;
        }
        if (product.getExtraInfo() == null) {
            extraInfoLayout.setVisibility(View.GONE);
        } else {
            extraInfoLayout.setBackgroundColor(colors[colorIndex % 2]);
        }
    }

    /**
     * Registered in onCreate with setOnCancelListener. It hides the keyboard before dismissing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        AppUtils.hideKeyboard(getWindow());
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The document is fetched on every click, tab switches included, because accept needs its
        // type.
        Document orderHeader = documentRepository.findInvoice(documentId);
        if (v.getId() == R.id.btnAkceptuj) {
            // Saving is skipped when the document type matches the PRZYWIESZKI code; in every case
            // accept ends by dismissing.
            if (DocumentType.PRZYWIESZKI.getCode() != orderHeader.getType()) {
                // A blank quantity is sent as "1" and a blank price as "0".
                String quantityString = stockEdit.getText().toString().isEmpty() ? "1" : stockEdit.getText().toString();
                String priceEditStr = priceEdit.getText().toString().isEmpty() ? "0" : priceEdit.getText().toString();
                // Adds a new line when there is no working line or no lineId. lineId is passed
                // through, so it can be non-null here when findLine found nothing in onCreate. The
                // returned line becomes the working copy, with the product attached.
                if (documentLine == null || lineId == null) {
                    DocumentLine orderLine = documentRepository.addLineDetailed(product, documentId, lineId, quantityString, priceEditStr);
                    documentLine = new ProductLine(orderLine);
                    documentLine.setProduct(product);
                } else {
                    // Update path: the parsed values are written to the copy and stored, and then
                    // the activity is told through callback, which only the five-argument
                    // constructor sets.
                    documentLine.setStock(ValueFormatter.parseDecimal(quantityString));
                    documentLine.setPurchaseNet(ValueFormatter.parseDecimal(priceEditStr));
                    documentRepository.updateLine(documentLine);
                    callback.onDocument(documentLine);
                }
                AppUtils.hideKeyboard(getWindow());
            }
            dismiss();
        } else if (v.getId() == R.id.btnCancel) {
            // Asks for confirmation only when the stock field has text. "Yes" closes both dialogs
            // and resets the tabs, while "No" closes only the alert and keeps this dialog open.
            if (!stockEdit.getText().toString().isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getContext().getString(R.string.tv_want_exit));
                builder.setCancelable(true);
                builder.setPositiveButton(getContext().getString(R.string.lbl_tak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissAndResetTabs(dialogInterface);
                    }
                });
                builder.setNegativeButton(getContext().getString(R.string.lbl_nie), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                dismissAndResetTabs(null);
            }
        } else if (v.getId() == R.id.card_info_btn) {
            cardInfoLayout.setVisibility(View.VISIBLE);
            cardInput.setVisibility(View.GONE);
            infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.biel));
            infoLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
            chooseText.setTextColor(ContextCompat.getColor(getContext(), R.color.icons_transparent));
            chooseLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        } else if (v.getId() == R.id.card_wprowadz_btn) {
            cardInfoLayout.setVisibility(View.GONE);
            cardInput.setVisibility(View.VISIBLE);
            infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.icons_transparent));
            infoLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            chooseText.setTextColor(ContextCompat.getColor(getContext(), R.color.biel));
            chooseLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
            stockEdit.requestFocus();
        } else if (v.getId() == R.id.iv_print) {
            String quantityString = stockEdit.getText().toString().isEmpty() ? "1" : stockEdit.getText().toString();
            String priceEditStr = priceEdit.getText().toString().isEmpty() ? "0" : priceEdit.getText().toString();
            ProductLine productLine = new ProductLine(documentLine);
            productLine.setStock(ValueFormatter.parseDecimal(quantityString));
            productLine.setPurchaseNet(ValueFormatter.parseDecimal(priceEditStr));
            productLine.setProduct(product);
            ChoiceDialog choiceDialog = new ChoiceDialog(getContext(), printRepository, productLine);
            choiceDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.podglad_pozycji_edycja_dialog);
        acceptButton = (Button) findViewById(R.id.btnAkceptuj);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        barcodeText = (TextView) findViewById(R.id.etKodKreskowy);
        nameText = (TextView) findViewById(R.id.etNazwa);
        chooseText = (TextView) findViewById(R.id.tv_wybierz);
        infoText = (TextView) findViewById(R.id.tv_info);
        calcButton = (ImageView) findViewById(R.id.ivCalc);
        priceCalcButton = (ImageView) findViewById(R.id.ivCenaCalc);
        quantityText = (TextView) findViewById(R.id.etIlosc);
        stateText = (TextView) findViewById(R.id.tvStan);
        salePriceText = (TextView) findViewById(R.id.etCenaSprzedazy);
        grossPurchaseText = (TextView) findViewById(R.id.etCenaZakupuBrutto);
        netPurchaseText = (TextView) findViewById(R.id.etCenaZakupuNetto);
        symbolText = (TextView) findViewById(R.id.etSymbol);
        stockEdit = (EditText) findViewById(R.id.etStanWgInwentaryzatora);
        priceEdit = (EditText) findViewById(R.id.etCenaNetto);
        inventoryStockLayout = (LinearLayout) findViewById(R.id.llStanWgInwentaryzatora);
        priceLayout = (LinearLayout) findViewById(R.id.llCenaNetto);
        symbolLayout = (LinearLayout) findViewById(R.id.llSymbol);
        quantityLayout = (LinearLayout) findViewById(R.id.llIlosc);
        salePriceLayout = (LinearLayout) findViewById(R.id.llCenaSprzedazy);
        netPurchaseLayout = (LinearLayout) findViewById(R.id.llCenaZakupuNetto);
        grossPurchaseLayout = (LinearLayout) findViewById(R.id.llCenaZakupuBrutto);
        stateLayout = (LinearLayout) findViewById(R.id.llStan);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        cardInfoLayout = (LinearLayout) findViewById(R.id.card_info);
        cardInfoButton = (LinearLayout) findViewById(R.id.card_info_btn);
        cardInput = (LinearLayout) findViewById(R.id.card_wprowadz);
        cardInputButton = (LinearLayout) findViewById(R.id.card_wprowadz_btn);
        extraInfoText = (TextView) findViewById(R.id.tvDodatkoweInfo);
        extraInfoText2 = (TextView) findViewById(R.id.tvDodatkoweInfo2);
        extraInfoLayout = (LinearLayout) findViewById(R.id.llDodatkoweInfo);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_wybierz);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        printButton = (ImageView) findViewById(R.id.iv_print);

        // The print button gets this listener later, and only when printing is enabled.
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cardInfoButton.setOnClickListener(this);
        cardInputButton.setOnClickListener(this);
        stockEdit.setFocusable(true);
        setOnCancelListener(this);

        documentRepository = new DocumentLineService(getContext());
        // With no product, or a product without a name, the menu and state rows are hidden.
        if (product == null || product.getName() == null) {
            menuLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
        }
        // A line given without a lineId prefills the stock from the line and the price from the
        // preference.
        if (documentLine != null && lineId == null) {
            stockEdit.setText(ValueFormatter.toPlainStringOrNull(documentLine.getStock()));
            fillPriceFromSettings();
        } else if (lineId != null) {
            // Edit mode loads the stored line, replacing any copy from the constructor, and
            // prefills both fields from it. If no line is found, both fields stay blank and accept
            // takes the add path.
            DocumentLine orderLine = documentRepository.findLine(lineId);
            if (orderLine != null) {
                documentLine = new ProductLine(orderLine);
                documentLine.setProduct(product);
                stockEdit.setText(ValueFormatter.toPlainStringOrNull(documentLine.getStock()));
                priceEdit.setText(ValueFormatter.formatMoney(documentLine.getPurchaseNet()));
            }
        } else if (product != null) {
            fillPriceFromSettings();
        }
        // The layout is shaped after prefilling, because the FAKTURA focus choice depends on
        // documentLine and lineId.
        Document orderHeader = documentRepository.findInvoice(documentId);
        configureForDocType(orderHeader);
        fillFields();
        updateRowBackgrounds();
        setFieldsEnabled(false);
        fitWindowWidth();
        // Calculators are created with ids 100 and 200, the same ids onValue uses to tell stock
        // from price.
        final CalcDialog calcDialog = CalcDialog.newInstance(100);
        final CalcDialog priceCalcDialog = CalcDialog.newInstance(200);
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator starts from the field's current value, falling back to zero.
                calcDialog.setValue(ValueFormatter.parseDecimalOrDefault(stockEdit.getText().toString(), BigDecimal.ZERO));
                // Separators come from the default locale's DecimalFormatSymbols.
                calcDialog.setFormatSymbols(DecimalFormatSymbols.getInstance().getDecimalSeparator(), DecimalFormatSymbols.getInstance().getGroupingSeparator());
                calcDialog.show(activity.getSupportFragmentManager(), "calc_dialog");
            }
        });
        priceCalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceCalcDialog.setValue(ValueFormatter.parseDecimalOrDefault(priceEdit.getText().toString(), BigDecimal.ZERO));
                priceCalcDialog.setFormatSymbols(DecimalFormatSymbols.getInstance().getDecimalSeparator(), DecimalFormatSymbols.getInstance().getGroupingSeparator());
                priceCalcDialog.show(activity.getSupportFragmentManager(), "cena_calc_dialog");
            }
        });
        // Reads PRINT_ENABLED to decide whether the print button is shown and wired.
        Boolean showPrintButton = AppUtils.getPref(getContext(), PrefKeys.PRINT_ENABLED, Boolean.class);
        printButton.setVisibility(showPrintButton ? View.VISIBLE : View.GONE);
        if (showPrintButton) {
            printButton.setOnClickListener(this);
            printRepository = new ProductDataService(getContext());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter key or the IME "done" action accepts the entry
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            // Reuses the accept branch of onClick, including its blank defaults and the dismiss.
            onClick(acceptButton);
        }
        // Returns false, so the event is not marked as consumed.
        return false;
    }
}
