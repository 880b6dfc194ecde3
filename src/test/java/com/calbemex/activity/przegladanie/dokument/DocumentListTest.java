/*
 * Drives the document list screen through Robolectric and checks paging by twenty rows, what a row
 * shows, hiding and unhiding by swipe, and the menu switch that shows hidden documents. Documents
 * are stored straight through DocumentDao with chosen ages, so the newest one lands in row 0. The
 * screen is then built, and the main looper is drained before anything is read. The RecyclerView
 * is measured and laid out by hand each time, so view holders exist. Background tasks run inline,
 * and the static show-hidden flag is reset after every case.
 */
package com.calbemex.activity.przegladanie.dokument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;

import com.calbemex.activity.R;

import app.AppTest;
import app.dao.DocumentDao;
import app.document.DocumentSwipeCallback;
import app.model.Document;
import app.model.DocumentType;
import app.model.Product;
import app.retail.DocumentLineService;
import app.retail.InvoiceService;
import util.ValueFormatter;

@RunWith(RobolectricTestRunner.class)
public class DocumentListTest extends AppTest {

    private DokumentyActivity activity;

    @Before
    public void runTasksInline() {
        // Paused AsyncTasks then run their background work on the calling thread, so a load has
        // finished as soon as the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void showNoHidden() {
        // The flag is static and outlives the activity, so a case that toggles it would otherwise
        // change the list the next case sees.
        DokumentyActivity.showHidden = Boolean.FALSE;
    }

    /** Stores a document entered the given number of days ago, newest first in the list. */
    private long document(String name, DocumentType type, int daysAgo) {
        // The day length is a long literal, so the product is computed in long; for example, 3
        // days gives 259,200,000 ms before now.
        Date date = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        // Returns the id the dao assigns, which the cases later pass to findById.
        return new DocumentDao(context).insertDocument(
                new Document(0L, name, type.getCode(), date, date, 0, BigDecimal.ZERO, false));
    }

    private void idle() {
        // Runs every task already posted to the paused main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openScreen() {
        activity = Robolectric.buildActivity(DokumentyActivity.class).setup().get();
        idle();
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.listView);
        // Until it is measured and laid out at a fixed 480 by 800 size, the list binds no view
        // holders and findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private View row(int position) {
        RecyclerView list = list();
        // The scroll takes effect only on the next layout, which is why list() is called again
        // before the holder is looked up.
        list.scrollToPosition(position);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void swipeAndAnswer(int position, int direction, int button) {
        // No drag directions and both swipe directions; onSwiped is called directly instead of
        // simulating a gesture, and the confirmation dialog it raises is answered with the given
        // button.
        new DocumentSwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, activity, activity.adapter)
                .onSwiped(list().findViewHolderForAdapterPosition(position), direction);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void toggleHidden() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_change_visible_dok, 0);
        idle();
    }

    private int background(View row) {
        // Assumes the row background is a ColorDrawable; any other drawable makes the cast fail.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listsTwentyAtATimeAndLoadsTheNextPageAtTheEnd() {
        // Age 0 makes the invoice the newest document, so it is row 0.
        long invoice = document("Dostawa", DocumentType.FAKTURA, 0);
        Product milk = new Product("5900000000017");
        DocumentLineService lines = new DocumentLineService(context);
        // The two lines total 2 × 3.50 + 1 × 1.25 = 8.25, and the line count is 2; both values are
        // checked in row 0.
        lines.addLineDetailed(milk, invoice, null, "2", "3.50");
        lines.addLineDetailed(milk, invoice, null, "1", "1.25");
        // 24 label documents aged 1 to 24 days make 25 documents in all, five more than the first
        // page holds.
        for (int i = 1; i <= 24; i++) {
            document("Etykiety " + i, DocumentType.ETYKIETY, i);
        }
        openScreen();

        assertEquals(20, activity.adapter.getItemCount());
        View first = row(0);
        assertEquals("Dostawa", text(first, R.id.tvNazwa));
        assertEquals(activity.getString(R.string.tv_ilosc_pozycji) + " 2", text(first, R.id.tvIloscPozycji));
        assertEquals(ValueFormatter.formatDayMonth(new Date()), text(first, R.id.tvData));
        assertEquals(activity.getString(R.string.tv_suma) + " " + ValueFormatter.formatMoney(new BigDecimal("8.25"))
                + activity.getString(R.string.unit_currency), text(first, R.id.tvSuma));
        assertNotNull(((ImageView) first.findViewById(R.id.tvTypDokumentu)).getDrawable());
        // A label row hides its sum field, while the invoice row shows it.
        assertEquals(View.GONE, row(1).findViewById(R.id.tvSuma).getVisibility());

        // Scrolling far past the end reaches the last row; the count grows by one at once, and the
        // remaining five documents arrive only after the looper clock moves two seconds, giving
        // 25.
        list().scrollBy(0, 100000);
        idle();
        assertEquals(21, activity.adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertEquals(25, activity.adapter.getItemCount());
        assertEquals("Etykiety 24", text(row(24), R.id.tvNazwa));

        // A reload while the next page waits leaves that page out of the new list.
        toggleHidden();
        list().scrollBy(0, 100000);
        idle();
        toggleHidden();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertEquals(20, activity.adapter.getItemCount());
        // Index 19 holds label 19 because index 0 is the invoice, which makes exactly twenty rows
        // with none from the waiting page.
        assertEquals("Etykiety 19", activity.adapter.getDocuments().get(19).getName());

        // With a row hidden by a swipe, the end of the list still brings the rows after it.
        row(0);
        // Yes hides the invoice, leaving 19 label rows of the first page.
        swipeAndAnswer(0, ItemTouchHelper.RIGHT, DialogInterface.BUTTON_POSITIVE);
        // Up to two page loads are driven, each by a scroll to the end and a two-second clock
        // advance; the list ends with all 24 labels and no invoice.
        for (int page = 0; page < 2; page++) {
            list().scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            idle();
        }
        assertEquals(24, activity.adapter.getItemCount());
        assertEquals("Etykiety 20", text(row(19), R.id.tvNazwa));
        assertEquals("Etykiety 24", text(row(23), R.id.tvNazwa));
    }

    @Test
    public void swipeRightHidesAfterYesSwipeLeftUnhidesAndMenuShowsHidden() {
        // The one-day-old document stays visible, and the newest one, in row 0, gets hidden.
        long kept = document("Inwentaryzacja", DocumentType.INWENTARYZACJA, 1);
        long hidden = document("Przywieszki", DocumentType.PRZYWIESZKI, 0);
        openScreen();

        // No leaves both rows in place.
        swipeAndAnswer(0, ItemTouchHelper.RIGHT, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, activity.adapter.getItemCount());
        swipeAndAnswer(0, ItemTouchHelper.RIGHT, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals(kept, (long) activity.adapter.getDocuments().get(0).getId());
        // Hiding is stored as the document's signed flag being true.
        assertTrue(new DocumentDao(context).findById(hidden).getSigned());

        toggleHidden();
        assertEquals(2, activity.adapter.getItemCount());
        // With hidden documents shown, the hidden row is drawn grey4 and the visible row biel.
        assertEquals(ContextCompat.getColor(context, R.color.grey4), background(row(0)));
        assertEquals(ContextCompat.getColor(context, R.color.biel), background(row(1)));

        // A left swipe on the hidden row, answered Yes, clears the flag, and its row turns biel at
        // once.
        swipeAndAnswer(0, ItemTouchHelper.LEFT, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new DocumentDao(context).findById(hidden).getSigned());
        assertEquals(ContextCompat.getColor(context, R.color.biel), background(row(0)));

        toggleHidden();
        // With neither document hidden any more, the service list called with false and 0 holds
        // both, and so does the adapter after the switch back.
        assertEquals(2, new InvoiceService(context).listInvoices(false, 0).size());
        assertEquals(2, activity.adapter.getItemCount());
    }
}
