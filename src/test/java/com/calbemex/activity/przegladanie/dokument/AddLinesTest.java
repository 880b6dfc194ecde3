/*
 * Robolectric tests of PozycjeDokumentuDodajPager, the screen that adds lines to a document by
 * scanning, typing or picking a code from a searched list. Each test first calls openPager, which
 * stores one product, creates a document of the chosen type and starts the pager on it. The test
 * then drives the screen through the toolbar menu, scans and dialog buttons. After each step it
 * runs the main looper so posted work and dialogs settle. Assertions read both the widgets and the
 * lines stored through DocumentLineService, so they cover what is saved as well as what is shown.
 */
package com.calbemex.activity.przegladanie.dokument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbemex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.util.List;

import app.AppTest;
import app.dialog.ChoiceDialog;
import app.model.AppConfig;
import app.retail.VatRateService;
import app.settings.CurrencyTypeDialog;
import app.settings.PriceSettingDialog;
import com.nmaltais.calcdialog.CalcDialog;
import app.document.PriceEditDialog;
import app.model.Document;
import app.model.DocumentLine;
import app.model.DocumentType;
import app.model.Product;
import app.retail.DocumentLineService;
import app.retail.InvoiceFactory;

/**
 * Extends AppTest, whose context, store, scan, waitForSearch, template and visitTemplateList
 * helpers the tests lean on.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLinesTest extends AppTest {

    /**
     * Set by openPager; every lookup through lines() uses its id, so openPager must run before any
     * scan or assertion.
     */
    private Document document;
    private PozycjeDokumentuDodajPager pager;

    private void product(String barcode, String name, String purchaseNet) {
        // Sale price 9.99 and gross 4.92 are fixed, and only the purchase net varies per call;
        // priceTypeDialogsStoreTheChoiceThatDialogAndListShow expects the 9.99 once the sale price
        // type is chosen.
        store(new Product(0, barcode, null, name, new BigDecimal("7"), new BigDecimal("9.99"),
                new BigDecimal(purchaseNet), new BigDecimal("4.92"), null));
    }

    /**
     * Calling this twice in one test stores the same product again and replaces both the document
     * and the pager.
     */
    private void openPager(DocumentType type) {
        product("5900000000017", "Mleko", "4.00");
        document = new InvoiceFactory(context).createInvoice("Dostawa", type);
        Intent intent = new Intent(context, PozycjeDokumentuDodajPager.class)
                .putExtra("dokumentId", String.valueOf(document.getId()))
                .putExtra("dokTypeRes", String.valueOf(R.drawable.ic_calc));
        // setup() takes the activity through create, start and resume, so its menu and views exist
        // before the first scan.
        pager = Robolectric.buildActivity(PozycjeDokumentuDodajPager.class, intent).setup().get();
    }

    private void scan(String code) {
        scan(pager, code);
    }

    private List<DocumentLine> lines() {
        // Reads the lines back from storage rather than from the screen, so an assertion on it
        // proves what was saved.
        return new DocumentLineService(context).findLines(document.getId());
    }

    private String text(int id) {
        return ((TextView) pager.findViewById(id)).getText().toString();
    }

    private void idle() {
        // Main-looper tasks only run when idled, so every click helper calls this before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int itemId) {
        pager.getToolbar().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        idle();
    }

    private void answer(int button) {
        ((AlertDialog) latest()).getButton(button).performClick();
        idle();
    }

    private String message() {
        return ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
    }

    /** The list page, with the query typed and its search finished. */
    private ListView search(String query) throws InterruptedException {
        // Page index 1 is the list page, which holds etSearch; switching first makes findViewById
        // reach that field.
        pager.pager.setCurrentItem(1);
        idle();
        ((EditText) pager.findViewById(R.id.etSearch)).setText(query);
        return waitForSearch(pager);
    }

    /**
     * Same as search but without switching pages, for a query typed when the list page is already
     * shown.
     */
    private ListView waitForSearchOf(String query) throws InterruptedException {
        ((EditText) pager.findViewById(R.id.etSearch)).setText(query);
        return waitForSearch(pager);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Depth-first walk of the view tree that returns the first Button whose text equals text
     * exactly, or null when none matches; used to press calculator keys by their label.
     */
    private static Button key(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = key(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scannedCodeOpensPriceDialogAndAcceptAddsOne() {
        openPager(DocumentType.FAKTURA);
        // With no menu option on, a known code opens PriceEditDialog and adds nothing until
        // accept; the new line then has quantity 1 and fills the last-position panel.
        scan("5900000000017");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PriceEditDialog && dialog.isShowing());
        dialog.findViewById(R.id.btnAkceptuj).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, lines().size());
        // compareTo is used so that a stored scale such as 1.000 still equals 1.
        assertEquals(0, BigDecimal.ONE.compareTo(lines().get(0).getStock()));
        assertEquals("1. Mleko", text(R.id.tvNazwa));
        assertEquals("5900000000017", text(R.id.tvSymbol));
    }

    @Test
    public void unknownCodeSaysSoAndOffersToAddWhenEnterNewItemIsOn() {
        openPager(DocumentType.FAKTURA);
        // Turns the enter-new-item option on; the confirmation then offers to add the unknown
        // code, and accepting stores it as the new line's barcode.
        menu(R.id.action_enter_new_item);
        scan("4006381333931");
        assertEquals("Nie znaleziono symbolu: 4006381333931", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latest() instanceof PriceEditDialog);
        click(latest(), R.id.btnAkceptuj);
        assertEquals("4006381333931", lines().get(0).getBarcode());
    }

    @Test
    public void weightTemplateBarcodeAddsItsProductWithTheWeight() {
        AppConfig template = new AppConfig();
        // The test expects scan 291234125 to find the product stored as 2912340000001 through the
        // 1234 part and to read the trailing 125 with precision 0.001 as quantity 0.125.
        template.setConfiguration("29SSSS???");
        template.setPrecision(new BigDecimal("0.001"));
        new VatRateService(context).addVatRate(template);
        product("2912340000001", "Ser na wagę", "30.00");
        openPager(DocumentType.FAKTURA);
        scan("291234125");
        assertEquals("0.125", ((EditText) latest().findViewById(R.id.etStanWgInwentaryzatora)).getText().toString());
        click(latest(), R.id.btnAkceptuj);
        assertEquals("Ser na wagę", lines().get(0).getName());
        assertEquals(0, new BigDecimal("0.125").compareTo(lines().get(0).getStock()));

        // A code shorter than the template, and templates without a product code or weight part.
        for (String config : new String[]{"28?????", "27SSSS"}) {
            AppConfig partial = new AppConfig();
            partial.setConfiguration(config);
            partial.setPrecision(new BigDecimal("0.001"));
            new VatRateService(context).addVatRate(partial);
        }
        product("2755550000001", "Chleb", "4.00");
        openPager(DocumentType.FAKTURA);
        // None of these codes is resolved through a template: 2912 is shorter than the first
        // template, 4006381333931 matches nothing, and 275555 has no weight part, so the price
        // dialog shows each code unchanged in etKodKreskowy.
        for (String code : new String[]{"2912", "4006381333931", "275555"}) {
            scan(code);
            assertEquals(code, ((TextView) latest().findViewById(R.id.etKodKreskowy)).getText().toString());
            // Dismissed so the next scan's dialog is the one latest() returns.
            latest().dismiss();
        }
    }

    @Test
    public void alwaysOneAddsOneWithoutDialogOnBothPages() throws InterruptedException {
        openPager(DocumentType.ETYKIETY);
        // With always-one on, both the scan and the tap on a list row store a line at once without
        // a dialog, which is why two lines exist at the end.
        menu(R.id.action_always_one_count);
        scan("5900000000017");
        assertFalse(latest() instanceof PriceEditDialog);
        assertEquals("Ilość: 1", text(R.id.tvIlosc));
        ListView list = search("Mleko");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(latest() instanceof PriceEditDialog);
        assertEquals(2, lines().size());
    }

    @Test
    public void demoLimitRefusesTheEleventhLine() {
        openPager(DocumentType.FAKTURA);
        Product product = new DocumentLineService(context).findProduct("5900000000017");
        // Ten lines are stored directly through the service, which reaches the limit; the scan
        // that follows shows the demo message and leaves the count at 10.
        for (int i = 0; i < 10; i++) {
            new DocumentLineService(context).addLine(product, document.getId(), null);
        }
        scan("5900000000017");
        assertEquals(context.getString(R.string.tv_demo_message), message());
        assertEquals(10, lines().size());
    }

    @Test
    public void searchListsFiftyAPageAndTapOpensPriceDialog() throws InterruptedException {
        // i runs from 10 to 60, giving 51 products with two-digit suffixes; the first page shows
        // 50 of them plus a footer row.
        for (int i = 10; i < 61; i++) {
            product("20000000000" + i, "Chleb " + i, "3.00");
        }
        openPager(DocumentType.FAKTURA);
        ListView list = search("Chleb");
        assertEquals(50, list.getCount() - list.getFooterViewsCount());
        // The next page loads at once, and the list is dragged before the result reaches the
        // screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Position 50 is the footer, whose click asks for the next page; the drag that follows
        // must not lose that result, and afterwards the list holds all 51 rows with no footer.
        list.getAdapter().getView(50, null, list).performClick();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
        list = waitForSearch(pager);
        assertEquals(51, list.getCount());
        // Row 50 is the 51st product, Chleb 60, the last one stored.
        list.performItemClick(null, 50, 0);
        assertTrue(latest() instanceof PriceEditDialog);
        assertEquals("Chleb 60", ((TextView) latest().findViewById(R.id.etNazwa)).getText().toString());
    }

    @Test
    public void typedCodeThatIsNoEanAsksBeforeAdding() throws InterruptedException {
        openPager(DocumentType.FAKTURA);
        // search switches to the list page; 5901 is then typed there, and no row is shown for it,
        // so the list is GONE.
        search("59");
        ListView list = waitForSearchOf("5901");
        assertEquals(View.GONE, list.getVisibility());
        // The new-item button questions a typed code that is not a valid EAN; confirming still
        // opens the price dialog, and accepting stores 5901 as typed.
        click(pager.findViewById(R.id.btnNowyTowar));
        assertEquals(context.getString(R.string.tv_nieprawidlowy_kod), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        click(latest(), R.id.btnAkceptuj);
        assertEquals("5901", lines().get(0).getBarcode());
    }

    @Test
    public void priceDialogCalculatorCancelAndPrint() throws Exception {
        template("cena.nlbl");
        visitTemplateList();
        openPager(DocumentType.FAKTURA);
        scan("5900000000017");
        Dialog priceDialog = latest();
        click(priceDialog, R.id.iv_print);
        // With the stored template the print icon opens a ChoiceDialog; it is dismissed so the
        // calculator test starts clean.
        assertTrue(latest() instanceof ChoiceDialog && latest().isShowing());
        latest().dismiss();

        click(priceDialog, R.id.ivCalc);
        // CalcDialog is shown as a fragment tagged calc_dialog, and its Dialog is needed to reach
        // the key buttons.
        Dialog calc = ((CalcDialog) pager.getSupportFragmentManager().findFragmentByTag("calc_dialog")).getDialog();
        for (String key : new String[]{"3", "×", "4"}) {
            key(calc.getWindow().getDecorView(), key).performClick();
        }
        ((AlertDialog) calc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 3 × 4 gives 12, which the calculator's positive button writes into the quantity field of
        // the still-open price dialog.
        assertEquals("12", ((EditText) priceDialog.findViewById(R.id.etStanWgInwentaryzatora)).getText().toString());

        click(priceDialog, R.id.btnCancel);
        // Cancel asks for confirmation first; answering yes closes the price dialog and stores
        // nothing.
        assertEquals(context.getString(R.string.tv_want_exit), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(priceDialog.isShowing());
        assertEquals(0, lines().size());
    }

    @Test
    public void priceTypeDialogsStoreTheChoiceThatDialogAndListShow() throws InterruptedException {
        openPager(DocumentType.FAKTURA);
        // Picks the sale price type as default; the next scan's price dialog then shows the sale
        // price 9.99 in etCenaNetto.
        menu(R.id.action_default_currency_type);
        assertTrue(latest() instanceof CurrencyTypeDialog);
        ((RadioButton) latest().findViewById(R.id.curTypeSprzedazy)).setChecked(true);
        click(latest(), R.id.btnAkceptuj);
        scan("5900000000017");
        assertEquals("9.99", ((EditText) latest().findViewById(R.id.etCenaNetto)).getText().toString());
        latest().dismiss();

        ListView list = search("Mleko");
        // Changing the price type from the list page changes what each row's tvCena shows, here
        // the sale price.
        menu(R.id.action_change_currency_type);
        assertTrue(latest() instanceof PriceSettingDialog);
        ((RadioButton) latest().findViewById(R.id.rbCenaSprzedazy)).setChecked(true);
        click(latest(), R.id.btnAkceptuj);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cena sprzedaży: 9.99 zł", ((TextView) row.findViewById(R.id.tvCena)).getText().toString());
    }

    @Test
    public void hangTagDocumentOpensAndAcceptOnlyCloses() {
        openPager(DocumentType.PRZYWIESZKI);
        // For a PRZYWIESZKI document, accept only closes the dialog: no line is stored and the
        // last-position panel stays hidden.
        scan("5900000000017");
        Dialog priceDialog = latest();
        click(priceDialog, R.id.btnAkceptuj);
        assertFalse(priceDialog.isShowing());
        assertEquals(0, lines().size());
        assertEquals(View.GONE, pager.findViewById(R.id.llLastPosition).getVisibility());
    }
}
