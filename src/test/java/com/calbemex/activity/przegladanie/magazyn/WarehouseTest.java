/*
 * Checks the warehouse pager: a code entered in its field opens a product card dialog filled from
 * the stored product, and an unknown code raises an alert. Codes shorter than a weight template
 * are looked up whole. The card's print icon opens a template choice over the card, and a code
 * entered in a card replaces it with the next product's card. A search tab lists products with the
 * price chosen in a settings dialog and opens read-only cards. The enter helper sends Enter to
 * whichever field has focus in the front window, and latest and card read the newest dialog.
 */
package com.calbemex.activity.przegladanie.magazyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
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

import java.math.BigDecimal;

import app.AppTest;
import app.dialog.ChoiceDialog;
import app.model.AppConfig;
import app.model.Product;
import app.products.ItemPreviewDialog;
import app.retail.VatRateService;
import app.settings.PriceSettingDialog;
import prefs.PrefKeys;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class WarehouseTest extends AppTest {

    private PozycjeMagazynuPager pager;

    private void product(String barcode, String symbol, String name) {
        // Every product gets quantity 7, sale price 9.99, net purchase price 4.00, gross purchase
        // price 4.92 and the text Regał 3, the values the card is checked against.
        store(new Product(0, barcode, symbol, name, new BigDecimal("7"), new BigDecimal("9.99"),
                new BigDecimal("4.00"), new BigDecimal("4.92"), "Regał 3"));
    }

    private void open() {
        pager = Robolectric.buildActivity(PozycjeMagazynuPager.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private Dialog front() {
        // The latest dialog may already be dismissed; null then means the pager itself is in
        // front.
        return latest() != null && latest().isShowing() ? latest() : null;
    }

    /**
     * Enter goes, as a keyboard or wedge scanner sends it, to the focused field of the window in
     * front; its key up reaches only the window that had the key down.
     */
    private void enter(String code) {
        Dialog front = front();
        // With no dialog showing, the code goes into the pager's etKod field.
        EditText field = (EditText) (front != null ? front.getCurrentFocus() : pager.findViewById(R.id.etKod));
        field.setText(code);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // Identity comparison: when the key down closed or replaced the front dialog, as a code
        // typed into a card does, the key up is skipped.
        if (front() == front) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            idle();
        }
    }

    private String card(int id) {
        return ((TextView) latest().findViewById(id)).getText().toString();
    }

    private ListView search(String query) throws InterruptedException {
        // Tab index 1 is the search tab; the looper is drained after selecting it and before
        // etSearch is filled.
        pager.tabLayout.getTabAt(1).select();
        idle();
        ((EditText) pager.findViewById(R.id.etSearch)).setText(query);
        return waitForSearch(pager);
    }

    @Test
    public void scannedCodeOpensTheCardAndUnknownCodeSaysSo() {
        product("5900000000017", "MLK-1", "Mleko");
        open();
        enter("5900000000017");
        assertTrue(latest() instanceof ItemPreviewDialog && latest().isShowing());
        assertEquals("MLK-1", card(R.id.etSymbol));
        assertEquals("Mleko", card(R.id.etNazwa));
        assertEquals("7", card(R.id.etIlosc));
        assertEquals("9.99", card(R.id.etCenaSprzedazy));
        assertEquals("4.00", card(R.id.etCenaZakupuNetto));
        assertEquals("4.92", card(R.id.etCenaZakupuBrutto));
        assertEquals("Regał 3", card(R.id.tvDodatkoweInfo));
        // Printing is not enabled in the preferences here, so the card hides its print icon.
        assertEquals(View.GONE, latest().findViewById(R.id.iv_print).getVisibility());
        latest().findViewById(R.id.btnAkceptuj).performClick();
        idle();

        enter("4006381333931");
        assertTrue(latest() instanceof AlertDialog);
        // The alert message ends with the code that was not found.
        assertEquals("Nie znaleziono symbolu: 4006381333931", card(android.R.id.message));
    }

    @Test
    public void codeShorterThanAWeightTemplateIsLookedUpWhole() {
        // A weight template is added through addVatRate with its configuration text and precision.
        AppConfig template = new AppConfig();
        template.setConfiguration("29SSSS???");
        template.setPrecision(new BigDecimal("0.001"));
        new VatRateService(context).addVatRate(template);
        product("2901", "SER-1", "Ser");
        open();
        // The code has 4 characters and the template 9, yet the card shows Ser, so the stored
        // product was found by the whole code.
        enter("2901");
        assertEquals("Ser", card(R.id.etNazwa));
    }

    @Test
    public void printIconKeepsTheCardOpenBehindTheTemplateChoice() {
        template("cena.nlbl");
        // With a template stored and printing enabled, the card shows its print icon.
        AppUtils.setPref(context, PrefKeys.PRINT_ENABLED, true);
        product("5900000000017", "MLK-1", "Mleko");
        open();
        enter("5900000000017");
        Dialog card = latest();
        card.findViewById(R.id.iv_print).performClick();
        idle();
        assertTrue(latest() instanceof ChoiceDialog);
        // The template choice opens over the card without closing it.
        assertTrue(card.isShowing());
    }

    @Test
    public void codeEnteredInTheCardOpensThatProductAndClosingReturns() {
        product("5900000000017", "MLK-1", "Mleko");
        product("5900000000024", "CHL-1", "Chleb");
        open();
        enter("5900000000017");
        Dialog first = latest();
        // This Enter goes to the focused field of the first card, not to the pager.
        enter("5900000000024");
        assertFalse(first.isShowing());
        assertNotSame(first, latest());
        assertTrue(latest().isShowing());
        assertEquals("Chleb", card(R.id.etNazwa));

        Dialog second = latest();
        second.findViewById(R.id.btnAkceptuj).performClick();
        idle();
        assertFalse(second.isShowing());
        EditText field = pager.findViewById(R.id.etKod);
        // Accepting the last card returns to the pager with its code field emptied and focused,
        // ready for the next scan.
        assertEquals("", field.getText().toString());
        assertTrue(field.hasFocus());
    }

    @Test
    public void searchListsWithTheChosenPriceAndTapOpensReadOnlyCard() throws InterruptedException {
        product("2000000000060", null, "Chleb 60");
        open();
        ListView list = search("C");
        // The single letter lists nothing, although the stored name begins with it.
        assertEquals(0, list.getCount());
        list = search("Chleb");

        // Opens the price setting dialog from the toolbar action; choosing the sale price changes
        // the price line of each row.
        pager.getToolbar().getMenu().performIdentifierAction(R.id.action_change_currency_type, 0);
        idle();
        assertTrue(latest() instanceof PriceSettingDialog);
        ((RadioButton) latest().findViewById(R.id.rbCenaSprzedazy)).setChecked(true);
        latest().findViewById(R.id.btnAkceptuj).performClick();
        idle();
        // With no view to reuse, the adapter builds a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cena sprzedaży: 9.99 zł", ((TextView) row.findViewById(R.id.tvCena)).getText().toString());

        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(latest() instanceof ItemPreviewDialog && latest().isShowing());
        assertEquals("Chleb 60", card(R.id.etNazwa));
        // A card opened from the search is read-only: the barcode and net purchase price fields
        // are disabled.
        assertFalse(latest().findViewById(R.id.etKodKreskowy).isEnabled());
        assertFalse(latest().findViewById(R.id.etCenaZakupuNetto).isEnabled());
    }
}
