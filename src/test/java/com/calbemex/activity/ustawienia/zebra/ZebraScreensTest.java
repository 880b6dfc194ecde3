/*
 * Checks the label printing screens. On the template list the cases cover paging, deleting by
 * swipe after a Yes, and adding, which opens the template screen with a new id. On the template
 * screen a field is edited, deleted and added, and the file name is saved when the screen pauses.
 * Printing must be offered on the warehouse card, the invoice entry price dialog and the invoice
 * lines menu only once a template exists. Data is seeded through ProductDataService, and answer
 * presses a button of the latest alert and drains the main looper.
 */
package com.calbemex.activity.ustawienia.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.calbemex.activity.R;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuActivity;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuDodajPager;
import com.calbemex.activity.przegladanie.magazyn.PozycjeMagazynuPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.AppTest;
import app.dialog.EditItemAdapter;
import app.dialog.EditSwipeCallback;
import app.dialog.SelectItemAdapter;
import app.dialog.SelectSwipeCallback;
import app.model.Document;
import app.model.DocumentType;
import app.model.Product;
import app.retail.InvoiceFactory;
import app.retail.ProductDataService;
import base.BaseActivity;
import common.ChoiceItem;
import common.PrinterSettingBase;
import printconnect.PrintConnectService;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ZebraScreensTest extends AppTest {
    private final ProductDataService service = new ProductDataService(context);

    private static void answer(int button) {
        // Drains the looper so the work behind the pressed button is done before the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void templateListPagesAddsAndDeletesAfterYes() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // addReport returns the new id, and the stored item is then renamed; %02d pads, so i =
            // 5 gives t05.zpl.
            ChoiceItem template = service.findReport(service.addReport());
            template.setFileName(String.format("t%02d.zpl", i));
            service.updateReport(template);
        }
        ZebraListConfigurationActivity activity = Robolectric.setupActivity(ZebraListConfigurationActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(ViewIds.recyclerView);
        final SelectItemAdapter adapter = (SelectItemAdapter) list.getAdapter();
        // Tasks are not made inline in this case, so the first page of 20 is waited for.
        waitFor(() -> adapter.getItemCount() == 20);

        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The scroll and the two-second advance load the last five; the wait lasts until the 25th
        // item is present and not null.
        waitFor(() -> adapter.getItemCount() == 25 && adapter.getItems().get(24) != null);
        assertEquals("t25.zpl", adapter.getItems().get(24).getFileName());

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 12 is ItemTouchHelper.LEFT (4) plus RIGHT (8), so both directions are allowed; the first
        // row is scrolled back into view before it is swiped.
        SelectSwipeCallback swipe = new SelectSwipeCallback(0, 12, activity, adapter, service);
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // No leaves all 25 templates stored.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(25, service.getReportDao().findPage(null).size());
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        // Yes on a right swipe also deletes: 24 remain, and t02 moves to the top.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(24, service.getReportDao().findPage(null).size());
        assertEquals("t02.zpl", adapter.getItems().get(0).getFileName());

        // Adding creates the template before opening its screen, so the store is back at 25 and
        // the new id, 26, travels as a string extra.
        activity.findViewById(ViewIds.addButton).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZebraConfigurationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("26", opened.getStringExtra("configId"));
        assertEquals(25, service.getReportDao().findPage(null).size());
    }

    @Test
    public void templateListPagesOnAfterASwipeDeleteAndDropsAPageAReloadOvertook() throws Exception {
        // Only this case runs background tasks inline, so each load completes as the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int i = 1; i <= 21; i++) {
            // 21 templates make one full page plus one.
            template(String.format("t%02d.zpl", i));
        }
        ActivityController<ZebraListConfigurationActivity> controller =
                Robolectric.buildActivity(ZebraListConfigurationActivity.class).setup();
        ZebraListConfigurationActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(ViewIds.recyclerView);
        SelectItemAdapter adapter = (SelectItemAdapter) list.getAdapter();
        shadowOf(Looper.getMainLooper()).idle();
        new SelectSwipeCallback(0, 12, activity, adapter, service)
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Deleting the first leaves 19 rows on the first page; t21 is still to come.
        answer(DialogInterface.BUTTON_POSITIVE);

        // Round 0 loads the page that brings t21, giving 20 rows. In round 1 that page is asked
        // for again, the reload wins, and the list still ends at 20 rows with t21 last.
        for (int round = 0; round < 2; round++) {
            list.scrollBy(0, 100000);
            // The second page asked for is overtaken by the reload on return to the screen.
            if (round == 1) controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(20, adapter.getItemCount());
            assertEquals("t21.zpl", adapter.getItems().get(19).getFileName());
        }
    }

    @Test
    public void templateScreenEditsAndDeletesFields() throws Exception {
        // A template with two fields; its id goes to the screen as a string extra.
        long id = service.addReport();
        service.createSetting(id, "NAZWA", "name");
        service.createSetting(id, "SYMBOL", "symbol");
        Intent intent = new Intent(context, ZebraConfigurationActivity.class).putExtra("configId", String.valueOf(id));
        ActivityController<ZebraConfigurationActivity> controller =
                Robolectric.buildActivity(ZebraConfigurationActivity.class, intent).setup();
        ZebraConfigurationActivity activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(ViewIds.recyclerView);
        final EditItemAdapter adapter = (EditItemAdapter) list.getAdapter();
        // Waits until both fields have loaded into the adapter.
        waitFor(() -> adapter.getItemCount() == 2);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("NAZWA", ((TextView) edit.findViewById(ViewIds.nameInput)).getText().toString());
        ((EditText) edit.findViewById(ViewIds.nameInput)).setText("KOD_KRESKOWY");
        ((EditText) edit.findViewById(ViewIds.valueInput)).setText("barcode");
        ((Switch) edit.findViewById(ViewIds.defaultSwitch)).setChecked(true);
        edit.findViewById(ViewIds.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<PrinterSettingBase> fields = service.findParams(id, null);
        assertEquals("KOD_KRESKOWY", fields.get(0).getName());
        assertEquals("barcode", fields.get(0).getValue());
        assertTrue(fields.get(0).isGenerateBarcode());
        // The save also updates the row title, without reopening the screen.
        assertEquals("KOD_KRESKOWY", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(ViewIds.itemTitle)).getText().toString());

        // Left swipe on the second field, answered Yes, removes it from the store and from the
        // adapter.
        new EditSwipeCallback(0, 12, activity, adapter, service)
                .onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, service.findParams(id, null).size());
        assertEquals(1, adapter.getItemCount());

        // The add button stores a new field at once, bringing the count back to 2, while the typed
        // file name is stored when the screen pauses.
        activity.findViewById(ViewIds.addButton).performClick();
        ((EditText) activity.findViewById(ViewIds.templateName)).setText("polka.zpl");
        controller.pause();
        assertEquals(2, service.findParams(id, null).size());
        assertEquals("polka.zpl", service.findReport(id).getFileName());
    }

    /** Whether the product card, an invoice's price dialog and its lines screen offer printing. */
    private List<Boolean> printingOffered(Document invoice) {
        // Each call builds fresh activities, so they read the template list as it is at that
        // moment.
        PozycjeMagazynuPager warehouse = Robolectric.buildActivity(PozycjeMagazynuPager.class).setup().get();
        scan(warehouse, "5900000000017");
        boolean card = ShadowDialog.getLatestDialog().findViewById(R.id.iv_print).getVisibility() == View.VISIBLE;
        // Opens the entry screen for the invoice and scans the same code into it; the dialog that
        // opens is checked for the print icon.
        Intent entry = new Intent(context, PozycjeDokumentuDodajPager.class)
                .putExtra("dokumentId", String.valueOf(invoice.getId())).putExtra("dokTypeRes", "0");
        scan(Robolectric.buildActivity(PozycjeDokumentuDodajPager.class, entry).setup().get(), "5900000000017");
        boolean priceDialog = ShadowDialog.getLatestDialog().findViewById(R.id.iv_print).getVisibility() == View.VISIBLE;
        Intent lines = new Intent(context, PozycjeDokumentuActivity.class)
                .putExtra("dokumentId", String.valueOf(invoice.getId())).putExtra("tytulDokumentu", "Dostawa");
        BaseActivity linesScreen = Robolectric.buildActivity(PozycjeDokumentuActivity.class, lines).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An invoice shows no menu at all while printing is not offered.
        MenuItem print = linesScreen.getToolbar().getMenu().findItem(R.id.action_print);
        // A missing item and a hidden item both count as not offered.
        boolean menu = print != null && print.isVisible();
        return Arrays.asList(card, priceDialog, menu);
    }

    @Test
    public void printingIsOfferedOnceTheTemplateListHoldsATemplate() throws Exception {
        setUpPrintConnect();
        store(new Product(0, "5900000000017", "MLK-1", "Mleko", null, null, null, null, null));
        Document invoice = new InvoiceFactory(context).createInvoice("Dostawa", DocumentType.FAKTURA);
        visitTemplateList();
        // With no template yet, none of the three places offers printing.
        assertEquals(Arrays.asList(false, false, false), printingOffered(invoice));

        template("cena.nlbl", "NAZWA", "name");
        // The template is stored and its file is created in the PrintConnect templates directory
        // before the list is visited again.
        new File(PrintConnectService.templatesDir, "cena.nlbl").createNewFile();
        visitTemplateList();
        assertEquals(Arrays.asList(true, true, true), printingOffered(invoice));

        // Closes the price dialog left open by printingOffered before a fresh warehouse screen
        // scans again.
        ShadowDialog.getLatestDialog().dismiss();
        PozycjeMagazynuPager warehouse = Robolectric.buildActivity(PozycjeMagazynuPager.class).setup().get();
        scan(warehouse, "5900000000017");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_print).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the template choice, and runPrinting then carries out the print.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm).performClick();
        runPrinting();
        File[] printed = PrintConnectService.printed();
        assertEquals(1, printed.length);
        // One file holds the template name and the field added with value name, filled with the
        // product name Mleko.
        assertEquals("TEMPLATE cena.nlbl\nname=Mleko\n", read(printed[0]));
    }
}
