/*
 * Checks the barcode template settings screen, where each template is a configuration text and a
 * precision. The templates are stored and read through VatRateService's addVatRate and
 * getVatRates. The cases list stored templates and add through the screen's dialog, where an empty
 * field is refused with a snackbar. They also edit a template by tapping its row and delete by a
 * swipe that asks first. A last case adds templates while another thread keeps reading them.
 * Background tasks run inline, and the list is laid out by hand so rows can be found.
 */
package com.calbemex.activity.ustawienia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.util.List;

import com.calbemex.activity.R;

import app.AppTest;
import app.model.AppConfig;
import app.retail.VatRateService;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTemplatesTest extends AppTest {

    /**
     * Seeds and checks the stored templates directly, beside what the screen shows.
     */
    private final VatRateService templates = new VatRateService(RuntimeEnvironment.getApplication());
    private UstawieniaBarcodeKonfiguracjaActivity activity;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static AppConfig template(String text, String precision) {
        AppConfig config = new AppConfig();
        config.setConfiguration(text);
        // The precision is parsed here, so this helper takes only non-empty numbers; empty input
        // is sent through the dialog instead.
        config.setPrecision(new BigDecimal(precision));
        return config;
    }

    private void openScreen() {
        activity = Robolectric.buildActivity(UstawieniaBarcodeKonfiguracjaActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the latest template dialog and presses one of its buttons. */
    private void fillDialog(String text, String precision, int button) {
        // Whichever add or edit dialog opened last is the one filled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etKonfiguracja)).setText(text);
        ((EditText) dialog.findViewById(R.id.etPrecyzja)).setText(precision);
        dialog.findViewById(button).performClick();
        idle();
    }

    private void addThroughDialog(String text, String precision) {
        activity.findViewById(R.id.btnDodajPozycje).performClick();
        fillDialog(text, precision, R.id.btnAkceptuj);
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = activity.findViewById(R.id.listView);
        // Without measure and layout at a fixed size, no view holder is bound and the lookup gives
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void swipeAndAnswer(int position, int button) {
        // No drag directions and a left swipe only; onSwiped is called directly and its
        // confirmation is answered.
        new SwipeDeleteCallback(0, ItemTouchHelper.LEFT, activity, activity.adapter)
                .onSwiped(row(position), ItemTouchHelper.LEFT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void listShowsStoredTemplates() {
        templates.addVatRate(template("29SSSS???", "0.001"));
        openScreen();

        View row = row(0).itemView;
        assertEquals("29SSSS???", ((TextView) row.findViewById(R.id.tvTytul)).getText().toString());
        assertEquals("0.001", ((TextView) row.findViewById(R.id.tvOpis)).getText().toString());
        // Once the list has loaded, the progress bar is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void addButtonSavesTemplateAndRefusesEmptyFields() {
        openScreen();
        addThroughDialog("29SSSS???", "0.001");

        List<AppConfig> stored = templates.getVatRates();
        assertEquals(1, stored.size());
        // compareTo ignores scale, so a stored 0.0010 would still equal 0.001.
        assertEquals(0, new BigDecimal("0.001").compareTo(stored.get(0).getPrecision()));
        assertEquals("29SSSS???", ((TextView) row(0).itemView.findViewById(R.id.tvTytul)).getText().toString());

        // An empty configuration and an empty precision are each refused: the store keeps one
        // template, and the snackbar shows the error text.
        addThroughDialog("", "0.001");
        addThroughDialog("28SSSS???", "");
        assertEquals(1, templates.getVatRates().size());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.err_nie_mozna_dodac_pustych_danych), snackbar.getText().toString());
    }

    @Test
    public void tappingJustAddedTemplateStoresTheEdit() {
        openScreen();
        addThroughDialog("29SSSS???", "0.001");

        // The tap opens the edit dialog that fillDialog then fills; the store still holds one
        // template with the new values, so the edit updates instead of adding.
        row(0).itemView.performClick();
        fillDialog("29SSSSS??", "0.01", R.id.btnAkceptuj);

        List<AppConfig> stored = templates.getVatRates();
        assertEquals(1, stored.size());
        assertEquals("29SSSSS??", stored.get(0).getConfiguration());
        assertEquals(0, new BigDecimal("0.01").compareTo(stored.get(0).getPrecision()));
    }

    @Test
    public void swipeAsksThenNoKeepsAndYesDeletes() {
        templates.addVatRate(template("29SSSS???", "0.001"));
        openScreen();
        addThroughDialog("28SSSS???", "0.01");

        // The seeded template is row 0 and the added one row 1; No keeps both.
        swipeAndAnswer(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, templates.getVatRates().size());

        // The second row was added on this screen and has not been reloaded since.
        swipeAndAnswer(1, AlertDialog.BUTTON_POSITIVE);
        List<AppConfig> stored = templates.getVatRates();
        // Only the seeded template is left, in the store and in the adapter.
        assertEquals(1, stored.size());
        assertEquals("29SSSS???", stored.get(0).getConfiguration());
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void templatesAddedWhileTheListLoadsAreAllStored() throws Exception {
        // The screen loads its list on a worker thread while templates are added on the main one.
        Throwable[] failed = new Throwable[1];
        // A failure on another thread does not fail the case on its own, so the reading thread
        // records it for the assertion after join.
        Thread loading = new Thread(() -> {
            try {
                for (int i = 0; i < 200; i++) {
                    new VatRateService(context).getVatRates();
                }
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        loading.start();
        for (int i = 0; i < 200; i++) {
            new VatRateService(context).addVatRate(template("29SSSS???", "0.001"));
        }
        // join waits for all 200 reads and makes the recorded failure visible to this thread.
        loading.join();
        assertNull(failed[0]);
        // Each of the 200 adds made while reads ran is stored.
        assertEquals(200, templates.getVatRates().size());
    }
}
