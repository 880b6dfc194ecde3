/*
 * Robolectric tests of PozycjeDokumentuActivity, which lists a document's lines and lets the user
 * edit them, delete or reorder them by swiping and dragging, change the price type and print
 * labels. Documents and lines are stored through InvoiceFactory and DocumentLineService before the
 * activity opens on the document's id. AsyncTasks run inline, and the RecyclerView is measured and
 * laid out by hand, so view holders exist when the tests read them. Expected sums are worked from
 * the stored quantities and prices, and both screen text and the stored lines are checked after
 * each action.
 */
package com.calbemex.activity.przegladanie.dokument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import com.calbemex.activity.R;

import app.AppTest;
import app.dialog.ChoiceDialog;
import app.model.DocumentLine;
import app.model.DocumentType;
import app.model.Product;
import app.retail.DocumentLineService;
import app.retail.InvoiceFactory;
import printconnect.PrintConnectService;
import res.ViewIds;
import prefs.PrefKeys;
import util.AppUtils;
import util.ValueFormatter;

@RunWith(RobolectricTestRunner.class)
public class DocumentLinesTest extends AppTest {

    /**
     * Used both to seed lines and to read them back after UI actions.
     */
    private final DocumentLineService lines = new DocumentLineService(context);
    private PozycjeDokumentuActivity activity;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private long document(String name, DocumentType type) {
        return new InvoiceFactory(context).createInvoice(name, type).getId();
    }

    /** Stores the product (net 2.00, gross 2.46, sale 3.00) and a line of it on the document. */
    private void line(long document, String barcode, String name, String quantity, String price) {
        Product product = new Product(0, barcode, null, name, null,
                new BigDecimal("3.00"), new BigDecimal("2.00"), new BigDecimal("2.46"), null);
        store(product);
        lines.addLineDetailed(product, document, null, quantity, price);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(PozycjeDokumentuActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Both extras are read as strings; tytulDokumentu gives the toolbar title.
     */
    private void open(long document) {
        open(new Intent(context, PozycjeDokumentuActivity.class)
                .putExtra("dokumentId", String.valueOf(document)).putExtra("tytulDokumentu", "Dokument"));
    }

    /**
     * RecyclerView only creates view holders during a layout pass, so the list is measured and
     * laid out at 480 by 800 before holders are looked up.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Lays out again on every call so holders match the adapter after deletes and moves.
        return laidOut(activity.recyclerView).findViewHolderForAdapterPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) holder(position).itemView.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds expected text as label, one space, the formatted amount and the currency unit; with
     * R.string.tv_suma and 8.25 it gives the sum label, a space, the formatted 8.25 and the unit.
     */
    private String money(int label, String amount) {
        return activity.getString(label) + " "
                + ValueFormatter.formatMoney(new BigDecimal(amount)) + activity.getString(R.string.unit_currency);
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void swipeAndAnswer(int position, int button) {
        // Calls the swipe callback directly as a left swipe would, then answers the confirmation
        // alert it shows.
        activity.swipeCallback.onSwiped(holder(position), ItemTouchHelper.LEFT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void tappingDocumentOpensItsLinesAndAddButtonOpensThePager() {
        long invoice = document("Dostawa", DocumentType.FAKTURA);
        line(invoice, "5900000000017", "Mleko", "2", "3.50");
        line(invoice, "5900000000024", "Chleb", "1", "1.25");
        DokumentyActivity list = Robolectric.buildActivity(DokumentyActivity.class).setup().get();
        idle();
        laidOut(list.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();

        // Opens the activity with the exact Intent that the tap on the document list started, so
        // the extras under test are the ones DokumentyActivity sends.
        open(shadowOf(list).getNextStartedActivity());
        assertEquals("Dostawa", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.tv_ilosc_pozycji) + " 2", text(R.id.tvIloscPozycji));
        // 2 × 3.50 + 1 × 1.25 = 8.25.
        assertEquals(money(R.string.tv_suma, "8.25"), text(R.id.tvSuma));
        assertEquals("2. Chleb", text(1, R.id.tvNazwa));

        activity.findViewById(R.id.btnDodajPozycje).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(PozycjeDokumentuDodajPager.class.getName(), add.getComponent().getClassName());
        assertEquals(String.valueOf(invoice), add.getStringExtra("dokumentId"));
        // For a FAKTURA document the add button passes the wprowadzanie_faktura mipmap id as
        // dokTypeRes.
        assertEquals(String.valueOf(R.mipmap.wprowadzanie_faktura), add.getStringExtra("dokTypeRes"));
    }

    @Test
    public void tappedLineIsEditedInThePriceDialogKeepingAWeighedQuantity() {
        long invoice = document("Dostawa", DocumentType.FAKTURA);
        line(invoice, "5900000000017", "Mleko", "2", "3.50");
        line(invoice, "5900000000024", "Ser", "1.234", "1.25");
        open(invoice);

        holder(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog keeps a weighed quantity such as 1.234 instead of rounding it.
        assertEquals("1.234", ((EditText) dialog.findViewById(R.id.etStanWgInwentaryzatora)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etCenaNetto)).setText("2.00");
        dialog.findViewById(R.id.btnAkceptuj).performClick();
        idle();

        DocumentLine stored = lines.findLines(invoice).get(1);
        assertEquals(0, new BigDecimal("1.234").compareTo(stored.getStock()));
        assertEquals(0, new BigDecimal("2.00").compareTo(stored.getPurchaseNet()));
        assertEquals(activity.getString(R.string.tv_ilosc) + "1.234", text(1, R.id.tvIlosc));
        assertEquals(money(R.string.tv_cena, "2.00"), text(1, R.id.tvCena));
        // 2 × 3.50 + 1.234 × 2.00 = 7.00 + 2.468 = 9.468, shown as 9.47.
        assertEquals(money(R.string.tv_suma, "9.47"), text(R.id.tvSuma));
    }

    @Test
    public void swipeDeletesAfterYesAndRenumbersDragStoresTheOrder() {
        long stocktaking = document("Remanent", DocumentType.INWENTARYZACJA);
        line(stocktaking, "5900000000017", "Mleko", "1", null);
        line(stocktaking, "5900000000024", "Chleb", "1", null);
        line(stocktaking, "5900000000031", "Masło", "1", null);
        open(stocktaking);

        // No keeps all three lines; yes then deletes Mleko and renumbers Chleb to order 1 in both
        // storage and the row label.
        swipeAndAnswer(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, lines.findLines(stocktaking).size());
        swipeAndAnswer(0, DialogInterface.BUTTON_POSITIVE);
        List<DocumentLine> stored = lines.findLines(stocktaking);
        assertEquals(2, stored.size());
        assertEquals("Chleb", stored.get(0).getName());
        assertEquals(1, (int) stored.get(0).getOrderNumber());
        assertEquals("1. Chleb", text(0, R.id.tvNazwa));
        assertEquals(activity.getString(R.string.tv_ilosc_pozycji) + " 2", text(R.id.tvIloscPozycji));

        RecyclerView.ViewHolder dragged = holder(0);
        // onMove only swaps the rows on screen; the stored order is checked after clearView, which
        // ends the drag.
        activity.swipeCallback.onMove(activity.recyclerView, dragged, holder(1));
        activity.swipeCallback.clearView(activity.recyclerView, dragged);
        stored = lines.findLines(stocktaking);
        assertEquals("Masło", stored.get(0).getName());
        assertEquals("Chleb", stored.get(1).getName());
        assertEquals("1. Masło", text(0, R.id.tvNazwa));
        assertEquals("2. Chleb", text(1, R.id.tvNazwa));

        // The held row follows the finger; a drag back to its start, then another drag.
        dragged = holder(1);
        // dY 40 with isCurrentlyActive true moves the held row 40 pixels down.
        activity.swipeCallback.onChildDraw(new Canvas(), activity.recyclerView, dragged, 0, 40, ItemTouchHelper.ACTION_STATE_DRAG, true);
        assertEquals(40f, dragged.itemView.getTranslationY(), 0);
        // Moving to 0 and back to 1 before clearView leaves Masło and Chleb in place; the next
        // drag then swaps them to Chleb and Masło.
        activity.swipeCallback.onMove(activity.recyclerView, dragged, holder(0));
        activity.swipeCallback.onMove(activity.recyclerView, dragged, holder(1));
        activity.swipeCallback.clearView(activity.recyclerView, dragged);
        dragged = holder(0);
        activity.swipeCallback.onMove(activity.recyclerView, dragged, holder(1));
        activity.swipeCallback.clearView(activity.recyclerView, dragged);
        assertEquals("1. Chleb", text(0, R.id.tvNazwa));
        assertEquals("2. Masło", text(1, R.id.tvNazwa));
    }

    @Test
    public void priceTypeMenuChangesLinePricesAndSum() {
        long stocktaking = document("Remanent", DocumentType.INWENTARYZACJA);
        line(stocktaking, "5900000000017", "Mleko", "2", null);
        open(stocktaking);
        // With the default price type the row shows the net 2.00, so the sum is 2 × 2.00 = 4.00.
        assertEquals(money(R.string.tv_cena_netto, "2.00"), text(0, R.id.tvCena));
        assertEquals(money(R.string.tv_suma, "4.00"), text(R.id.tvSuma));

        menu(R.id.action_change_currency_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbCenaSprzedazy)).setChecked(true);
        dialog.findViewById(R.id.btnAkceptuj).performClick();
        idle();

        assertEquals(money(R.string.tv_cena_sprzedazy, "3.00"), text(0, R.id.tvCena));
        // After choosing the sale price both the row and the sum use 3.00: 2 × 3.00 = 6.00.
        assertEquals(money(R.string.tv_suma, "6.00"), text(R.id.tvSuma));
    }

    @Test
    public void printMenuPrintsLinesWithTheOneTemplateAndAsksWhichOfSeveral() throws Exception {
        setUpPrintConnect();
        template("cena.nlbl", "NAZWA", "name");
        // Creates the template file in PrintConnectService.templatesDir.
        new File(PrintConnectService.templatesDir, "cena.nlbl").createNewFile();
        visitTemplateList();
        long labels = document("Etykiety", DocumentType.ETYKIETY);
        line(labels, "5900000000017", "Mleko", "2", null);
        line(labels, "5900000000024", "Ser", "0.75", null);
        open(labels);

        // Printing runs on the pool executor here, and runPrinting waits for it before the printed
        // files are read.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        menu(R.id.action_print);
        runPrinting();
        // Two labels for the two pieces, one for the weighed line.
        File[] printed = PrintConnectService.printed();
        // Quantity 2 gives two labels and weighed quantity 0.75 gives one, so three files; the
        // third holds Ser with the name field mapped by the template.
        assertEquals(3, printed.length);
        assertEquals("TEMPLATE cena.nlbl\nname=Ser\n", read(printed[2]));

        // With a second template stored, print no longer prints at once but lists both templates
        // in a ChoiceDialog.
        template("polka.nlbl");
        menu(R.id.action_print);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof ChoiceDialog);
        assertEquals(2, ((ListView) choice.findViewById(ViewIds.list)).getCount());
    }

    @Test
    public void alwaysOneMenuStoresTheKeyTheAddPagesRead() {
        open(document("Etykiety", DocumentType.ETYKIETY));
        menu(R.id.action_always_one_count);
        // The toggle stores a per-type preference, here the ETYKIETY key, that the add pages read.
        assertTrue(AppUtils.getPref(context, PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, Boolean.class));
    }
}
